/*
 * Sends the feedback form to the backend through the session's ApiClient and turns the answer into
 * a yes or no for the screen. The request carries the app id, the device id, the type and the
 * text. The reply is decrypted and read as FeedbackData, whose ship field selects success, a token
 * renewal or a failure.
 */
package feedback

import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import app.callback.IntegerCallback
import app.callback.ToggleCallback
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.config.BasePresenter
import com.valtavo.planet.data.FeedbackData
import network.ApiCallback
import session.AppSession

class FeedbackPresenter : BasePresenter<FeedbackView>(), FeedbackContract {

    override fun submit(type: String, text: String, tokenListener: IntegerCallback, resultListener: ToggleCallback) {
        val map = HashMap<String, Any>()
        map["appId"] = AppSession.getInstance().id
        map["deviceId"] = Settings.System.getString(
            PlanetApp.getInstance().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        map["type"] = type
        map["content"] = text

        // Nothing is sent while no view is attached; the view must also be a LifecycleOwner, and
        // ApiClient drops the answer once it is destroyed. The final true puts a loading bar over
        // the screen while the request runs.
        view?.let {
            AppSession.getInstance().apiClient.postFeedback(map,
                it as LifecycleOwner, object : ApiCallback<String> {
                    override fun onError(code: Int, msg: String?) {
                        // Transport and HTTP errors report only a plain failure; tokenListener is
                        // not told.
                        resultListener.onToggle(false)
                    }

                    override fun onResult(data: String) {
                        val json = aesHelper.decrypt(data)
                        val feedbackData = gson.fromJson(json, FeedbackData::class.java)
                        // A reply that decodes to null gives no answer to either listener.
                        if (feedbackData != null) {
                            when (feedbackData.ship) {
                                200 -> resultListener.onToggle(true)
                                // The token is renewed first; the screen sends again on
                                // onTokenRenewed(4).
                                40017, 40023 -> requestToken(true, tokenListener, 4)
                                else -> resultListener.onToggle(false)
                            }
                        }
                    }
                },
                true)
        }
    }
}
