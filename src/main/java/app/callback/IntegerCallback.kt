package app.callback

/**
 * Both values are nullable, so implementations must handle a missing count or limit.
 */
interface IntegerCallback {
    fun onCount(count: Int?)
    fun onLimit(limit: Int?)
}
