/*
 * Sends an IP risk check to the API with the session's appliance id, then decrypts and parses the
 * response and reports it through resultListener. Token-related status codes instead start a token
 * refresh through tokenListener.
 */
package vpn.connect

import androidx.lifecycle.LifecycleOwner
import app.callback.IntegerCallback
import app.callback.IntelCallback
import com.valtavo.planet.config.BasePresenter
import com.valtavo.planet.data.MapData
import network.ApiCallback
import session.AppSession

class ConnectPresenter : BasePresenter<ConnectView>(), ConnectContract {


    override fun queryIp(
        ip: String,
        tokenListener: IntegerCallback,
        resultListener: IntelCallback
    ) {
        val params = HashMap<String, Any>().apply {
            put("applianceId", AppSession.getInstance().id)
            put("ipNumer", ip)
        }
        // With no attached view, no request is made and no listener is called; an attached view
        // must also implement LifecycleOwner, or the cast fails.
        view?.let { v ->
            AppSession.getInstance().api.checkIp(
                params,
                v as LifecycleOwner,
                object : ApiCallback<String> {
                    override fun onError(code: Int, message: String?) {
                        resultListener.callBack(isSuccess = false)
                    }

                    override fun onResult(data: String) {
                        val mapData = gson.fromJson(aesHelper.decrypt(data), MapData::class.java)
                        // If parsing yields null, neither listener is called.
                        mapData?.let {
                            when (it.returnStatus) {
                                200 -> {
                                    // Only status 200 reports success, and it passes the intel
                                    // field along.
                                    resultListener.callBack(isSuccess = true, data = it.intel)
                                }
                                // For these two codes resultListener is not called here; only the
                                // token refresh path runs.
                                40017, 40023 -> {
                                    // Token 相关错误，重新获取 Token
                                    requestToken(true, tokenListener, 5)
                                }
                                else -> {
                                    // 其他错误，调用失败回调
                                    resultListener.callBack(isSuccess = false)
                                }
                            }
                        }
                    }
                },
                true
            )
        }
    }
}
