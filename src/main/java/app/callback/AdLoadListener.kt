/*
 * Lets each loader pass its own ad type to onLoaded; onFailed carries no cause.
 */
package app.callback

/**
 * Told when an ad a loader asked for has arrived or failed.
 */
interface AdLoadListener<T> {
    fun onLoaded(ad: T)
    fun onFailed()
}
