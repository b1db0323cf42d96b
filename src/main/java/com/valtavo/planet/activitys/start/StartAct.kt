/*
 * Splash screen that renews a token, loads ad, app and service data, preloads ads and then opens
 * HomeAct. On a fresh start it asks for a token with mode -1, and onTokenRenewed(-1) starts all
 * three loads. Modes 1, 2 and 3 each retry one load at most twice more. Each successful load calls
 * onStartupLoad; the third one may cache ads, and onAdsLoaded then moves on. An 8-second fallback
 * calls navigateNext in any case; on a first open this shows the first-open content and waits for
 * a tap instead of leaving. A relaunch (extra "again_start") skips the token, moves on after 2
 * seconds and shows an interstitial instead of the open ad.
 */
package com.valtavo.planet.activitys.start

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.valtavo.planet.activitys.HomeAct
import com.valtavo.planet.activitys.policy.PolicyAct
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.helper.AdHelper
import com.valtavo.planet.helper.PutDataHelper
import app.binding.StartBinding
import app.callback.AdLoadListener
import app.callback.IntegerCallback
import app.callback.ToggleCallback
import session.AppSession
import start.StartContract
import start.StartPresenter
import start.StartView
import app.state.AdPolicyHolder
import app.state.AppState
import java.util.Locale

class StartAct : BaseAct<StartBinding, StartView, StartContract>(), StartView,
    IntegerCallback {

    /**
     * The close button only finishes. onDestroy then drops the pending timers, so nothing is
     * opened afterwards.
     */
    private fun handleBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash that is gone (closed, or left with Back) opens nothing later: the relaunch's
        // and the fallback's timers go.
        handler.removeCallbacksAndMessages(null)
        binding.animationView.removeCallbacks(launchRunnable)
    }

    /**
     * Used only by the relaunch timer. It passes the flag on so that handleNextAction picks
     * showInterstitialAd over showOpenAd.
     */
    private fun navigateAfterDelay(startEvent: Boolean?) {
        handleNextAction(startEvent)
    }

    private fun launchPrivacyPolicy(view: View) {
        PolicyAct.start(this)
    }

    /**
     * Counts requests for mode 3 and is decremented before the check. Starting at 3, the load
     * repeats at 2 and at 1 and stops at 0, so it runs at most twice more. The ad and app counters
     * below work the same way.
     */
    private var serviceDataRetries = 3
    /**
     * Only acts while first_open is still true. The flag is cleared before leaving, so later
     * starts skip the first-open screen, and the looping arrow animation is stopped.
     */
    private fun onFirstClick(view: View) {
        val isFirstOpen = sp.getBoolean("first_open", true)
        if (isFirstOpen) {
            sp.put("first_open", false)
            binding.arrowView.clearAnimation()
            handleNextAction()
        }
    }

    /**
     * Kept as a single instance so that removeCallbacks can find the runnable posted in initViews.
     */
    private val launchRunnable = Runnable { runnableLaunch() }
    /**
     * Created while the activity is being constructed, so it uses that thread's looper. Its
     * pending relaunch task is removed in onDestroy.
     */
    private val handler = Handler()
    private fun runnableLaunch() {
        navigateNext()
    }

    /**
     * Counts successful loads from the three requests, including successful retries. Only the
     * third call goes on, so ad and app data alone (count 2) wait until the service data also
     * succeeds.
     */
    private var startupLoads = 0
    private fun onStartupLoad() {
        startupLoads++
        if (startupLoads < 3) return
        val appRecord = AppState.getInstance().appRecord
        if (appRecord != null) {
            // Ads are cached only when the device country code is not found inside
            // powerlessNation, which is a substring check with null treated as empty. pminv "20"
            // caches and "30" does not; text that fails to parse becomes -1 and also caches.
            // Without caching, onAdsLoaded is never called, and only the fallback timer or a token
            // failure moves on.
            if (!(appRecord.powerlessNation ?: "").contains(Locale.getDefault().country)) {
                val pminv = try {
                    appRecord.pminv.toInt()
                } catch (e: Exception) {
                    -1
                }
                if (pminv == -1 || pminv <= 23) {
                    cacheAd()
                }
            }
        }
    }

    private var appDataRetries = 3
    override fun onTokenFailed(mode: Int?) {
        // Any failed token request moves on, but only once the first-open step is done.
        if (!sp.getBoolean("first_open", true)) {
            handleNextAction()
        }
    }

    private var adDataRetries = 3
    override fun initViews() {
        PutDataHelper.getInstance().lifecycleOwner = this
        var startEvent = false
        // Only relaunch sets this extra; without it the start counts as fresh.
        if (intent.hasExtra("again_start")) {
            startEvent = intent.getBooleanExtra("again_start", false)
        }

        // Only a fresh start asks for a token. Mode -1 routes the reply to the first branch of
        // onTokenRenewed.
        if (!startEvent) {
            presenter?.requestToken(false, this, -1)
        }

        binding.animationView.setAnimation("start/data.json")
        binding.animationView.setImageAssetsFolder("start/images")
        // The relaunch delay goes through handler and the fresh-start fallback through the
        // animation view. Both are cancelled in onDestroy, and the fallback is also cancelled by
        // navigateNext and handleNextAction.
        if (startEvent) {
            handler.postDelayed(
                {  navigateAfterDelay(startEvent) },
                2000
            )
        } else {
            binding.animationView.postDelayed(launchRunnable, 8000L)
        }
        binding.animationView.playAnimation()

        binding.closeView.setOnClickListener { handleBackPressed() }

        binding.policyView.setOnClickListener { launchPrivacyPolicy(it) }

        binding.firstOpenView.setOnClickListener { onFirstClick(it) }

    }

    override fun onTokenRenewed(mode: Int?) {
        when (mode) {
            -1 -> {
                presenter?.run {
                    loadAdData(false, this@StartAct, object : ToggleCallback {
                        override fun onToggle(value: Boolean) {
                            if (value) {
                                onStartupLoad()
                            }
                        }
                    })
                }
                presenter?.run {
                    loadAppData(false, this@StartAct, object : ToggleCallback {
                        override fun onToggle(value: Boolean) {
                            if (value) {
                                onStartupLoad()
                            }
                        }
                    })
                }
                presenter?.run {
                    getServiceData(false, this@StartAct, object : ToggleCallback {
                        override fun onToggle(value: Boolean) {
                            if (value) onStartupLoad()
                        }
                    })
                }

                val isFirstInstall = sp.getBoolean("first_install", true)
                if (isFirstInstall) {
                    presenter?.onInstalled()
                }
            }

            // Mode 1 repeats the ad-data load, mode 2 the app data and mode 3 the service data,
            // each limited by its own counter.
            1 -> {
                if (--adDataRetries > 0) {
                    presenter?.run {
                        loadAdData(false, this@StartAct, object : ToggleCallback {
                            override fun onToggle(value: Boolean) {
                                if (value) {
                                    onStartupLoad()
                                }
                            }
                        })
                    }
                }
            }

            2 -> {
                if (--appDataRetries > 0) {
                    presenter?.run {
                        loadAppData(false, this@StartAct, object : ToggleCallback {
                            override fun onToggle(value: Boolean) {
                                if (value) {
                                    onStartupLoad()
                                }
                            }
                        })
                    }
                }
            }

            3 -> {
                if (--serviceDataRetries > 0) {
                    presenter?.run {
                        getServiceData(false, this@StartAct, object : ToggleCallback {
                            override fun onToggle(value: Boolean) {
                                if (value) onStartupLoad()
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Does nothing if news is null. The first allowed entry described as planet_banner_native gets
     * a native load. The first allowed planet_home_insert entry gets an interstitial, but only if
     * interstitialUnitId is non-empty. The interstitial reports to onAdsLoaded on both success and
     * failure, so a failed ad does not hold the splash. With no home slot, onAdsLoaded is called
     * at once.
     */
    private fun cacheAd() {
        if (AppState.getInstance().news != null) {
            var placeBanner: Int = -1
            for (item in AppState.getInstance().news) {
                if (item.description == "planet_banner_native" && isAdAllowed(item.adsPlace)) {
                    placeBanner = item.adsPlace
                    break
                }
            }
            if (placeBanner != -1) {
                AdHelper.instance.loadNative(placeBanner) {
                    onAdsLoaded()
                }
            }
            var placeHome: Int = -1
            for (item in AppState.getInstance().news) {
                if (item.description == "planet_home_insert" && isAdAllowed(item.adsPlace)) {
                    placeHome = item.adsPlace
                    break
                }
            }
            if (placeHome != -1 && !TextUtils.isEmpty(AppState.getInstance().interstitialUnitId)) {
                AdHelper.instance.loadInterstitial(placeHome, object : AdLoadListener<InterstitialAd> {
                    override fun onLoaded(ad: InterstitialAd) {
                        onAdsLoaded()
                    }

                    override fun onFailed() {
                        onAdsLoaded()
                    }
                })
            } else {
                onAdsLoaded()
            }
        }
    }

    /**
     * With a threshold of 1, the first report moves on. Later reports are stopped by isNavigating.
     */
    private var splashReadyCount = 0
    private var isNavigating = false
    private fun onAdsLoaded() {
        splashReadyCount++
        if (splashReadyCount < 1) return
        if (!isNavigating) navigateNext()
    }

    override fun createPresenter(): StartContract {
        return StartPresenter()
    }

    override fun createBinding(): StartBinding {
        return StartBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Records the open slot even when no ad is ready. It shows interstitialAd only if it is
     * present and never starts a load.
     */
    private fun showOpenAd() {
        if (!isAdAllowed(AppSession.config().openSlot)) return
        AdHelper.instance.interstitialSlot = AppSession.config().openSlot
        AdHelper.instance.interstitialAd?.also { ad ->
            decrementShowCounts(AppSession.config().openSlot)
            ad.show(this)
        }
    }

    /**
     * Uses the same fallback chain as ServicesAct's exit ad, with no policy gate, for the
     * interstitial slot.
     */
    private fun showInterstitialAd() {
        if (isAdAllowed(AppSession.config().interstitialSlot)) {
            AdHelper.instance.loadedInterstitial?.also { ad ->
                AdHelper.instance.showInterstitialFlag =
                    !AdPolicyHolder.policy.isBusiness
                decrementShowCounts(AppSession.config().interstitialSlot)
                AdHelper.instance.secondInterstitialSlot =
                    AppSession.config().interstitialSlot
                ad.show(this)
            } ?: AdHelper.instance.interstitialAd?.also { ad ->
                AdHelper.instance.showInterstitialFlag =
                    !AdPolicyHolder.policy.isBusiness
                decrementShowCounts(AppSession.config().interstitialSlot)
                AdHelper.instance.interstitialSlot = AppSession.config().interstitialSlot
                ad.show(this)
            } ?: if (AdPolicyHolder.policy.isBusiness) {
                AdHelper.instance.loadInterstitial(AppSession.config().interstitialSlot)
            } else {
                AdHelper.instance.loadNative(AppSession.config().interstitialSlot)
            }
        }
    }

    /**
     * On a first open, the fallback is removed, the install time is saved and the splash is
     * swapped for the first-open content. The arrow then loops, shifting 9.5 px right and 10 px
     * down over 700 ms. Leaving waits for onFirstClick.
     */
    private fun navigateNext() {
        isNavigating = true
        val isFirstOpen = sp.getBoolean("first_open", true)
        if (isFirstOpen) {
            binding.animationView.removeCallbacks(launchRunnable)
            sp.put("first_install_time", System.currentTimeMillis())
            binding.contentView.visibility = View.VISIBLE
            binding.loadingView.visibility = View.GONE
            binding.animationView.visibility = View.GONE

            val translateAnimation = TranslateAnimation(0f, 9.5f, 0f, 10f)
            translateAnimation.duration = 700
            translateAnimation.repeatCount = Animation.INFINITE
            translateAnimation.repeatMode = Animation.RESTART
            binding.arrowView.startAnimation(translateAnimation)
        } else {
            handleNextAction()
        }
    }

    private fun handleNextAction(startEvent: Boolean? = false) {
        // Cancels the 8-second fallback and marks the move, so neither it nor a later loaded ad
        // (onAdsLoaded) starts HomeAct a second time.
        isNavigating = true
        binding.animationView.removeCallbacks(launchRunnable)
        HomeAct.start(this)
        finish()
        // startEvent is true only when the call comes through navigateAfterDelay on a relaunch.
        if (startEvent == true) {
            showInterstitialAd()
        } else {
            showOpenAd()
        }
    }

    companion object StartLauncher {
        fun relaunch(context: Context) {
            val intent =
                Intent(context, StartAct::class.java)
            // Marks the start as a relaunch for initViews.
            intent.putExtra("again_start", true)
            context.startActivity(intent)
        }
    }
}
