/*
 * Declares the presenter side of the screen contracts: attaching and dropping a view, pinging a
 * server, renewing the token, and loading servers, ads and app data.
 */
package mvp

import app.callback.IntegerCallback
import app.callback.ToggleCallback

/**
 * The backend calls every screen's presenter offers; BasePresenter implements them. Token modes:
 * 1 ads, 2 app config, 3 servers.
 */
interface AdController<in V> {
    fun attachView(baseView: V)

    fun destroy()

    fun pingServer(serviceIp: String): Int

    fun requestToken(show: Boolean, tokenListener: IntegerCallback?, mode: Int?)

    /**
     * pingServer defaults to true, so servers are pinged unless the caller passes false.
     */
    fun getServiceData(show: Boolean, tokenListener: IntegerCallback, resultListener: ToggleCallback?, pingServer: Boolean? = true)

    fun loadAdData(show: Boolean, tokenListener: IntegerCallback, resultListener: ToggleCallback)

    fun loadAppData(show: Boolean, tokenListener: IntegerCallback, resultListener: ToggleCallback)
}
