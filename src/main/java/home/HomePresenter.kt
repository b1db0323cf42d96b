/*
 * Fetches a server's VPN profile through the session's ApiClient and hands the decrypted result to
 * the main screen. The request names the app, the server and the device. The reply is decrypted
 * and read as VpnConfig, and its ment field chooses between delivering its data, renewing the
 * token, or failing with its explanatoryNote.
 */
package home

import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import app.callback.DataCallback
import app.callback.IntegerCallback
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.config.BasePresenter
import com.valtavo.planet.data.VpnConfig
import network.ApiCallback
import session.AppSession

class HomePresenter : BasePresenter<HomeView>(), HomeContract {

    override fun getProfile(serverId: Long, tokenListener: IntegerCallback, resultListener: DataCallback) {
        val params = HashMap<String, Any>()
        params["appId"] = AppSession.getInstance().id
        params["serverId"] = serverId
        params["deviceId"] = Settings.System.getString(
            PlanetApp.getInstance().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        view?.let {
            AppSession.getInstance().apiClient.getProfile(params, it as LifecycleOwner, object : ApiCallback<String> {
                override fun onError(code: Int, msg: String?) {
                    // Transport and HTTP failures pass on the client's message; the token listener
                    // is not told.
                    resultListener.callBack(false, msg = msg)
                }

                override fun onResult(data: String) {
                    val config = gson.fromJson(aesHelper.decrypt(data), VpnConfig::class.java)
                    // A reply that decodes to null has a null ment, so it falls to the failure
                    // branch with a null message.
                    when (config?.ment) {
                        200 -> resultListener.callBack(true, config.data)
                        40017, 40023 -> requestToken(false, tokenListener, 6)
                        else -> resultListener.callBack(false, msg = config?.explanatoryNote)
                    }
                }
            }, true)
        }
    }
}
