package app.callback

/**
 * Told when an ad a loader asked for has arrived or failed.
 */
interface AdListener2<T> {
    fun onLoaded(ad: T)
    fun onFailed()
}
