/*
 * Shows an animation while two checks run on the IO dispatcher, one fetching a web page to test
 * reachability and one pinging the saved server, and stores their result strings in AppState for
 * NetworkSpeedInfoAct. A delayed task posted on the animation view waits for those checks and then
 * reveals the result button. onStop removes that task, and onRestart posts it again if the button
 * is still hidden. Tapping the result opens the info screen, finishes this one and tries to show
 * an interstitial ad. A native ad is placed at start, and the cached ad it used is then reloaded.
 */
package com.valtavo.planet.activitys.network

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.valtavo.planet.R
import com.valtavo.planet.activitys.networkspeed.NetworkSpeedInfoAct
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.data.Mean
import com.valtavo.planet.helper.AdHelper
import com.valtavo.planet.helper.PutDataHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mvp.BaseView
import session.AppSession
import ui.base.PlainPresenter
import ui.base.PlainView
import app.state.AdPolicyHolder
import app.state.AppState
import app.binding.NetworkSpeedBinding
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class NetworkSpeedAct :
    BaseAct<NetworkSpeedBinding, Any, PlainView>(),
    BaseView,
    View.OnClickListener {

    /** The two checks below; the result button waits for them. */
    private var checks: Job? = null

    override fun initViews() {
        // The native ad is placed before the animation starts, so an ad already cached in AdHelper
        // shows at once; otherwise its container stays hidden for this visit.
        showNativeAd()
        binding.close.setOnClickListener(this)
        binding.title.setOnClickListener(this)
        binding.animation.setAnimation("start/data.json")
        binding.animation.setImageAssetsFolder("start/images")
        binding.animation.playAnimation()
        // Posting on the animation view lets onStop cancel this with removeCallbacks (onRestart
        // posts it again); the result button appears 5000 ms after start, once the checks are done.
        binding.animation.postDelayed(delayedResultTask, 5000)
        // Both checks block on network or a child process, so they run on the IO dispatcher. Their
        // strings go to AppState, and NetworkSpeedInfoAct reads them when it opens, so the result
        // button waits for them.
        checks = lifecycleScope.launch(Dispatchers.IO) {
            // The two calls run in order, so errorText is written only after the reachability
            // check has returned.
            AppState.getInstance().messageText = checkInternetConnection()
            AppState.getInstance().errorText = pingPacketLoss()
        }
    }

    /**
     * Refills the native ad cache after one has been used. With the ad policy enabled it clears
     * the used slot and loads a paged native ad. Otherwise a used nativeAd is replaced by a new
     * loadNative call, and a used pagedNativeAd is cleared, with loadNative called only if no
     * nativeAd is cached.
     */
    fun reloadAd(isNative: Boolean) {
        if (AdPolicyHolder.policy.isEnabled){
            if (isNative) {
                AdHelper.instance.nativeAd = null
            } else {
                AdHelper.instance.pagedNativeAd = null
            }
            AdHelper.instance.loadPagedNative(AppSession.instance.nativeAdSlot)
        }else{
            when (isNative){
                true -> {
                    AdHelper.instance.nativeAd = null
                    AdHelper.instance.loadNative(AppSession.instance.nativeAdSlot)
                }
                else -> {
                    AdHelper.instance.pagedNativeAd = null
                    if (AdHelper.instance.nativeAd == null){
                        AdHelper.instance.loadNative(AppSession.instance.nativeAdSlot)
                    }
                }
            }
        }
    }

    /**
     * The click listener is attached only here, so the result view cannot start the info screen
     * before the delay has passed and the checks have ended.
     */
    val delayedResultTask = Runnable {
        lifecycleScope.launch {
            // join returns at once if the checks have already ended, so the button appears at the
            // later of the 5000 ms delay and the end of the checks.
            checks?.join()
            binding.animation.cancelAnimation()
            binding.result.visibility = View.VISIBLE
            binding.result.setOnClickListener(this@NetworkSpeedAct)
        }
    }

    override fun createPresenter(): PlainView {
        return PlainPresenter()
    }
    override fun createBinding(): NetworkSpeedBinding {
        return NetworkSpeedBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Returns "Success" only when the active network reports available and connected and the page
     * request completes. Reading content forces the connection, so a connect timeout after 4000 ms
     * or any other exception yields "Fail". The connection is disconnected in finally either way.
     */
    private fun checkInternetConnection(): String {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        if (activeNetwork != null && activeNetwork.isAvailable && activeNetwork.isConnected) {
            var urlc: HttpURLConnection? = null
            return try {
                val url = URL("https://www.google.com")
                urlc = url.openConnection() as HttpURLConnection
                urlc.connectTimeout = 4 * 1000
                urlc.content
                "Success"
            } catch (e: Exception) {
                "Fail"
            } finally {
                urlc?.disconnect()
            }
        }
        return "Fail"
    }

    // Pings the saved server twice and returns the packet loss part of ping's summary line
    fun pingPacketLoss(): String {
        var pingResult = "0%"

        val runtime = Runtime.getRuntime()

        // The saved server is read as JSON into a Mean; with nothing parsed or no zoneAddress, the
        // method returns "0%" without running ping.
        val json = prefs.getString("defService")
        val mean = Gson().fromJson(json, Mean::class.java)

        val ip =
            mean?.zoneAddress
            ?: return pingResult

        val process = runtime.exec(arrayOf("ping", "-c", "2", ip))

        var line: String? = null
        val reader = BufferedReader(
            InputStreamReader(process.inputStream)
        )
        while (reader.readLine()
                .also { line = it } != null
        ) {
            if (line!!.contains("packet loss")) {
                // Cuts from nine characters past the start of "received" (just after "received,")
                // up to and including the first "%". Example: "2 packets transmitted, 2 received,
                // 0% packet loss" gives " 0%".
                var tmpResult = line?.substring(
                    line!!.indexOf("received") + 9, line!!.indexOf("%") + 1
                )
                // With duplicates, e.g. "2 received, +1 duplicates, 0% packet loss", the cut is "
                // +1 duplicates, 0%", and skipping the 11 characters of "duplicates," leaves "
                // 0%".
                if (tmpResult!!.contains("duplicates,")) {
                    tmpResult =
                        tmpResult.subSequence(
                            tmpResult.indexOf("duplicates,") + 11, tmpResult.length
                        )
                            .toString()
                }
                pingResult = tmpResult
                break
            }
        }
        // If no line mentions packet loss, the loop ends with the output and the "0%" default is
        // returned.
        reader.close()
        process.destroy()
        return pingResult
    }

    /**
     * Prefers loadedInterstitial, then interstitialAd. A shown ad decrements the slot's show count
     * and records the slot in the AdHelper field for its kind. With neither cached, it only starts
     * a load (loadInterstitial under the enabled policy, loadSecondInterstitial otherwise) and
     * shows nothing now.
     */
    fun showInterstitialAd() {
        if (isAdAllowed(AppSession.instance.interstitialAdSlot)) {
            when (val interstitial = AdHelper.instance.loadedInterstitial) {
                null -> {
                    when (val stdInterstitial = AdHelper.instance.interstitialAd) {
                        null -> {
                            if (AdPolicyHolder.policy.isEnabled) {
                                AdHelper.instance.loadInterstitial(AppSession.instance.interstitialAdSlot)
                            } else {
                                AdHelper.instance.loadSecondInterstitial(AppSession.instance.interstitialAdSlot)
                            }
                        }

                        else -> {
                            AdHelper.instance.showInterstitialFlag = !AdPolicyHolder.policy.isEnabled
                            decrementShowCounts(AppSession.instance.interstitialAdSlot)
                            AdHelper.instance.interstitialSlot = AppSession.instance.interstitialAdSlot
                            stdInterstitial.show(this@NetworkSpeedAct)
                        }
                    }
                } else -> {
                    AdHelper.instance.showInterstitialFlag = !AdPolicyHolder.policy.isEnabled
                    decrementShowCounts(AppSession.instance.interstitialAdSlot)
                    AdHelper.instance.secondInterstitialSlot = AppSession.instance.interstitialAdSlot
                    interstitial.show(this@NetworkSpeedAct)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.networkSpeedClose -> {
                finish()
            }
            R.id.networkSpeedTitle -> {
                finish()
            }
            R.id.networkSpeedResult -> {
                // The info screen is started before this one finishes, and the interstitial is
                // requested last, with this activity passed to show.
                startActivity(Intent(this, NetworkSpeedInfoAct::class.java))
                finish()
                showInterstitialAd()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        binding.animation.cancelAnimation()
        // The checks job is not cancelled here and keeps running, so after a return only the 5000
        // ms delay is repeated, in full.
        binding.animation.removeCallbacks(delayedResultTask)
    }

    /** Back before the result button showed: the animation and its timer start again. */
    override fun onRestart() {
        super.onRestart()
        if (binding.result.visibility != View.VISIBLE) {
            binding.animation.playAnimation()
            binding.animation.postDelayed(delayedResultTask, 5000)
        }
    }

    /**
     * Prefers pagedNativeAd over nativeAd. The event id differs between them (pagedNativeUnitId vs
     * nativeUnitId).
     * The consumed ad is then replaced via reloadAd. With no ad ready the container is hidden
     * while a load starts.
     */
    fun showNativeAd() {
        when (isAdAllowed(AppSession.instance.nativeAdSlot)){
            true -> {
                when (val adView = AdHelper.instance.pagedNativeAd) {
                    null -> {
                        when (val ad = AdHelper.instance.nativeAd) {
                            null -> {
                                binding.nativeAd.visibility = View.GONE
                                if (AdPolicyHolder.policy.isEnabled){
                                    AdHelper.instance.loadPagedNative(AppSession.instance.nativeAdSlot)
                                }else{
                                    AdHelper.instance.loadNative(AppSession.instance.nativeAdSlot)
                                }
                            }

                            else -> {
                                binding.nativeAd.visibility = View.VISIBLE
                                AdHelper.instance.nativeSlot = AppSession.instance.nativeAdSlot
                                // The show is reported and the slot's count decremented before the
                                // view is filled; reloadAd(true) then clears nativeAd, so the next
                                // screen does not reuse it.
                                PutDataHelper.getSynchronized().reportEvent("ad_show", AppSession.instance.nativeAdSlot, AppState.getInstance().nativeUnitId)
                                decrementShowCounts(AppSession.instance.nativeAdSlot)
                                binding.nativeAd.setNativeAd(ad, getAdCondition(AppSession.instance.nativeAdSlot))
                                reloadAd(true)
                            }
                        }
                    }

                    else -> {
                        binding.nativeAd.visibility = View.VISIBLE
                        AdHelper.instance.pagedNativeSlot = AppSession.instance.nativeAdSlot
                        PutDataHelper.getSynchronized().reportEvent("ad_show", AppSession.instance.nativeAdSlot, AppState.getInstance().pagedNativeUnitId)
                        decrementShowCounts(AppSession.instance.nativeAdSlot)
                        binding.nativeAd.setNativeAd(adView, getAdCondition(AppSession.instance.nativeAdSlot))
                        reloadAd(false)
                    }
                }
            }

            else -> {
                binding.nativeAd.visibility = View.GONE
            }
        }
    }
}
