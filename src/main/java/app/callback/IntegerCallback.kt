package app.callback

/**
 * The answer to a token request, with the mode it was asked for (BasePresenter.requestToken). The
 * mode is nullable, so implementations must handle a missing one.
 */
interface IntegerCallback {
    fun onTokenFailed(mode: Int?)
    fun onTokenRenewed(mode: Int?)
}
