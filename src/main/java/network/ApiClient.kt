/*
 * Sends every backend request as an encrypted POST over OkHttp and returns the raw answer to the
 * caller's ApiCallback. Each public method only chooses a path and, except for requestToken,
 * encrypts the params. post builds the request, shows the loading bar when asked, and enqueues the
 * call. Every outcome goes through deliver, which first hides the bar and then calls back only if
 * the owner is still alive. Loading bars are counted per Activity in a weak map, so overlapping
 * calls share one bar.
 */
package network

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.state.AesCipher
import com.google.gson.Gson
import com.valtavo.planet.R
import java.io.IOException
import java.util.WeakHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import session.AppSession

/**
 * The backend calls. Each one POSTs to "<api_base_url>api/<path>" with the AES hex of the Gson
 * JSON of params (requestToken sends its body as given), and the headers X-Secret-Key
 * (when a key is held) and X-App-Id. The raw response body reaches callback on the main thread,
 * and only while owner is not destroyed. show puts a ProgressBar over an Activity owner's content
 * until its calls have all answered.
 */
class ApiClient(context: Context) {

    /**
     * Read once; "api/" is appended directly, so the value is expected to end with a slash.
     */
    private val baseUrl: String = context.getString(R.string.api_base_url)
    /**
     * One client serves all calls, so they share its connection pool and dispatcher.
     */
    private val client = OkHttpClient()
    private val gson = Gson()
    private val aesHelper = AesCipher()
    /**
     * Every callback and every loading-bar change runs on this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Open calls with show set, per Activity; the weak keys let a finished Activity be collected
     * even if a count is left over.
     */
    private val loadingCount = WeakHashMap<Activity, Int>()

    /** Token request. */
    fun requestToken(body: RequestBody, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("token", body, owner, callback, show)

    /** Server list. */
    fun requestServers(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("servers", encrypt(params), owner, callback, show)

    fun requestAds(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("ads", encrypt(params), owner, callback, show)

    fun requestApp(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("app", encrypt(params), owner, callback, show)

    /** Events and ad clicks. */
    fun postEvent(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("event", encrypt(params), owner, callback, show)

    /** Ad value. */
    fun postAdValue(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("adValue", encrypt(params), owner, callback, show)

    /** IP location. */
    fun checkIp(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("ip", encrypt(params), owner, callback, show)

    fun postFeedback(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("feedback", encrypt(params), owner, callback, show)

    /** VPN profile of the server named by params["serverId"]. */
    fun getProfile(params: Map<String, Any>, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) =
        post("profile", encrypt(params), owner, callback, show)

    /**
     * The whole JSON string is encrypted, and the result becomes the body, labelled with the JSON
     * media type.
     */
    private fun encrypt(params: Map<String, Any>): RequestBody =
        aesHelper.encrypt(gson.toJson(params)).toRequestBody(JSON)

    private fun post(path: String, body: RequestBody, owner: LifecycleOwner, callback: ApiCallback<String>, show: Boolean) {
        val builder = Request.Builder().url(baseUrl + "api/" + path).post(body)
        val session = AppSession.getInstance()
        // Each header is added only when the session holds a value for it.
        session.getSecretKey()?.let { builder.header("X-Secret-Key", it) }
        session.id?.let { builder.header("X-App-Id", it) }
        // Only an Activity owner can show the bar; any other LifecycleOwner gets none, even with
        // show set to true.
        val activity = if (show) owner as? Activity else null
        if (activity != null) {
            // Runs inline on the main thread, otherwise it is posted before the call is enqueued,
            // so it always runs ahead of the matching hideLoading, which also goes through
            // mainHandler.
            onMain { showLoading(activity) }
        }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // IO failures and cancellations report code -1 with the exception's message, or
                // its text when it has no message.
                deliver(owner, activity) { callback.onError(-1, e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = try {
                    // use closes the response once the body is read; a missing body counts as an
                    // empty string.
                    response.use { it.body?.string() ?: "" }
                } catch (e: IOException) {
                    deliver(owner, activity) { callback.onError(-1, e.message ?: e.toString()) }
                    return
                }
                // isSuccessful means a 2xx status; any other status passes on its code and reason
                // phrase, and the body read above is dropped.
                if (response.isSuccessful) {
                    deliver(owner, activity) { callback.onResult(text) }
                } else {
                    deliver(owner, activity) { callback.onError(response.code, response.message) }
                }
            }
        })
    }

    /**
     * Every path of post ends here exactly once, which keeps each showLoading paired with one
     * hideLoading.
     */
    private fun deliver(owner: LifecycleOwner, activity: Activity?, block: () -> Unit) {
        mainHandler.post {
            if (activity != null) hideLoading(activity)
            // The bar is hidden even for a destroyed owner, but the callback is skipped, so
            // callers get no answer after onDestroy.
            if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) block()
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    private fun showLoading(activity: Activity) {
        // The first call for an Activity adds the bar and later calls only raise the count, so two
        // overlapping calls count 1 and then 2.
        val count = (loadingCount[activity] ?: 0) + 1
        loadingCount[activity] = count
        if (count == 1) {
            val bar = ProgressBar(activity)
            bar.tag = LOADING_TAG
            // Centered in the window's content frame; with no content view nothing is shown, but
            // the count still rises.
            activity.findViewById<ViewGroup>(android.R.id.content)?.addView(
                bar,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
    }

    private fun hideLoading(activity: Activity) {
        // An Activity without a count is treated as 1, so the count never goes negative; a count
        // of 2 drops to 1 and keeps the bar, while 1 drops to 0 and removes it.
        val count = (loadingCount[activity] ?: 1) - 1
        if (count > 0) {
            loadingCount[activity] = count
            return
        }
        loadingCount.remove(activity)
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Found by LOADING_TAG; the first tagged view in the content tree is removed.
        content.findViewWithTag<View>(LOADING_TAG)?.let { content.removeView(it) }
    }

    companion object {
        /** Tag of the ProgressBar shown while calls with show = true run. */
        const val LOADING_TAG = "api_loading"

        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
