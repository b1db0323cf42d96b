/*
 * Loads and holds Google Mobile Ads for the app: two native ads and two interstitials, each with a
 * field for the held ad, a loading flag that drops repeat requests while one is in flight, and the
 * slot number of the latest request. Each load reads its unit id from AppState and returns at once
 * if it is empty, reports "ad_load" and later success or failure through PutDataHelper, and on a
 * click lowers stored click counters through decrementClicks. Native loads post AddNativeAdEvent
 * on the default EventBus when an ad arrives and RemoveNativeAdEvent when one is clicked. After
 * either interstitial is shown, showInterstitialFlag decides which of the two interstitial loaders
 * is started next, so the two hand off to each other. Callers reach one shared instance kept in
 * the companion.
 */
package com.valtavo.planet.helper

import android.text.TextUtils
import app.callback.AdLoadListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.data.AddNativeAdEvent
import com.valtavo.planet.data.RemoveNativeAdEvent
import ads.AdClickListener
import org.greenrobot.eventbus.EventBus
import app.state.AppState
import app.state.SharedPrefs

class AdHelper {

    companion object {
        /**
         * Holds the shared instance; stays null until ensureInstance first runs.
         */
        private var created: AdHelper? = null

        /** The same instance as getInstance(), for callers that read it as a property. */
        @get:JvmName("instance")
        val instance: AdHelper get() = getInstance()

        /**
         * Builds the instance on the first call and hands back the same one on every later call.
         */
        fun ensureInstance(): AdHelper? {
            if (created == null) {
                created = AdHelper()
            }
            return created
        }

        /**
         * 同步获取单例
         */
        @Synchronized
        fun getInstance(): AdHelper {
            // The !! cannot fail, because ensureInstance assigns created before returning it.
            return ensureInstance()!!
        }

        /**
         * Called from the forNativeAd hook built in loadNative; clearing nativeLoading first lets
         * the next loadNative call go through.
         */
        private fun onNativeAdLoaded(
            helper: AdHelper,
            listener: (() -> Unit)?,
            adUnitId: String,
            nativeAd: NativeAd
        ) {
            helper.nativeLoading = false
            // Keeps the first ad that arrives. A later ad is destroyed, as nothing holds it, but
            // the event, the listener and the success report still run for it.
            if (helper.nativeAd == null) {
                helper.nativeAd = nativeAd
            } else {
                nativeAd.destroy()
            }

            // Posted for every ad that arrives, including one just destroyed above, so subscribers
            // should read nativeAd rather than assume a new one.
            EventBus.getDefault().post(AddNativeAdEvent(true))
            listener?.invoke()

            // Uses nativeSlot as it stands now, which a later loadNative call may already have
            // changed.
            PutDataHelper.getInstance()
                .reportEvent("ad_load_success", helper.nativeSlot, adUnitId)
        }

        /**
         * Called from loadPagedNative's forNativeAd hook. Unlike onNativeAdLoaded, a second ad is
         * not destroyed: pagedNativeAd keeps the first, while the new ad still gets the paid hook
         * and goes to the listener.
         */
        private fun onPagedNativeAdLoaded(
            helper: AdHelper,
            listener: AdLoadListener<NativeAd>?,
            adUnitId: String,
            nativeAd: NativeAd
        ) {
            helper.pagedNativeLoading = false
            if (helper.pagedNativeAd == null) {
                helper.pagedNativeAd = nativeAd
            }
            // Every paged ad that arrives forwards its paid value to PutDataHelper through
            // onPaidEvent.
            nativeAd.setOnPaidEventListener { adValue ->
                onPaidEvent(adValue)
            }

            EventBus.getDefault().post(AddNativeAdEvent(true))
            if (listener != null) {
                listener.onLoaded(nativeAd)
            }

            PutDataHelper.getInstance()
                .reportEvent("ad_load_success", helper.pagedNativeSlot, adUnitId)
        }

        /**
         * Uses the one-argument reportAdValue; the second interstitial passes true as an extra
         * argument instead.
         */
        private fun onPaidEvent(adValue: com.google.android.gms.ads.AdValue) {
            PutDataHelper.getInstance().reportAdValue(adValue)
        }
    }

    /**
     * Built on first use from the PlanetApp instance, so PlanetApp must exist before
     * decrementClicks first runs.
     */
    val sp: SharedPrefs by lazy { SharedPrefs(PlanetApp.getInstance()) }
    /**
     * Set only by onNativeAdLoaded and cleared on a failed load; nothing here clears it after the
     * ad is shown.
     */
    var nativeAd: NativeAd? = null
    /**
     * True from loadAd until the load callback runs; while true, loadNative returns without a
     * request.
     */
    var nativeLoading = false
    /**
     * Stays -1 until the first loadNative call; each call overwrites it before its load finishes.
     */
    var nativeSlot = -1

    var pagedNativeAd: NativeAd? = null
    var pagedNativeLoading = false
    var pagedNativeSlot = -1

    /**
     * Set when the first interstitial loads; cleared when it is shown or when a load fails.
     */
    var interstitialAd: InterstitialAd? = null
    var interstitialLoading = false
    var interstitialSlot = -1

    /**
     * Held ad of the second interstitial unit; cleared when shown or when its load fails.
     */
    var loadedInterstitial: InterstitialAd? = null
    var secondInterstitialLoading = false
    var secondInterstitialSlot = -1

    /**
     * True sends the refill after any interstitial show to loadInterstitial; false sends it to
     * loadSecondInterstitial.
     */
    var showInterstitialFlag = true

    /**
     * Set true by clicks on either native ad; nothing here sets it back to false.
     */
    var nativeClicked = false

    var adClicked = false

    /**
     * Told first, before any event or counter change, when either native ad is clicked.
     */
    var clickListener: AdClickListener? = null

    // Lowers both the app-wide and the slot's stored click counters by one
    fun decrementClicks(slot: Int) {
        // Keys are "app" or the slot number joined to placeClickKey; with slot 3, stored values 5
        // and 2 become 4 and 1.
        sp.put(
            "app" + AppState.getInstance().placeClickKey,
            sp.getInt("app" + AppState.getInstance().placeClickKey) - 1
        )
        sp.put(
            slot.toString() + AppState.getInstance().placeClickKey,
            sp.getInt(slot.toString() + AppState.getInstance().placeClickKey) - 1
        )
    }

    /**
     * Loads the first interstitial unit into interstitialAd; the callback attached on load refills
     * one of the two loaders when the ad is shown.
     */
    fun loadInterstitial(slot: Int, listener: AdLoadListener<InterstitialAd>? = null) {
        if (TextUtils.isEmpty(AppState.getInstance().interstitialUnitId)) {
            return
        }

        if (interstitialLoading) {
            return
        }

        // The isEmpty check above already returns on null or "", so this only gives a non-null
        // String.
        val adUnitId = AppState.getInstance().interstitialUnitId ?: return

        PutDataHelper.getInstance().reportEvent("ad_load", slot, adUnitId)

        // Kept in a field that the callbacks read later, so a later call with another slot changes
        // the slot used for this ad's click and show reports.
        interstitialSlot = slot
        interstitialLoading = true
        InterstitialAd.load(
            PlanetApp.getInstance(),
            adUnitId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    interstitialLoading = false
                    // Replaces any ad already held; the older one is no longer referenced here.
                    this@AdHelper.interstitialAd = interstitialAd
                    if (listener != null) {
                        listener.onLoaded(interstitialAd)
                    }
                    this@AdHelper.interstitialAd?.setFullScreenContentCallback(object :
                        FullScreenContentCallback() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            // Counters and the click record use the slot of the latest request,
                            // not the slot when this ad loaded.
                            decrementClicks(interstitialSlot)
                            PutDataHelper.getInstance()
                                .saveAdsClick(interstitialSlot, adUnitId)
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            // Cleared before the reload so the same ad cannot be shown twice;
                            // interstitialLoading is already false, so loadInterstitial can start.
                            this@AdHelper.interstitialAd = null
                            if (showInterstitialFlag) {
                                loadInterstitial(interstitialSlot)
                            } else {
                                // Only when no second ad is held, since loadSecondInterstitial
                                // does not check loadedInterstitial itself.
                                if (loadedInterstitial == null) {
                                    loadSecondInterstitial(interstitialSlot)
                                }
                            }
                            PutDataHelper.getInstance()
                                .reportEvent("ad_show", interstitialSlot, adUnitId)
                        }
                    })

                    PutDataHelper.getInstance()
                        .reportEvent("ad_load_success", interstitialSlot, adUnitId)
                }

                // Failure clears the held ad and the flag so a later call can retry; nothing
                // retries on its own.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    interstitialLoading = false
                    this@AdHelper.interstitialAd = null
                    if (listener != null) {
                        listener.onFailed()
                    }

                    PutDataHelper.getInstance().reportEvent(
                        "ad_load_failed", interstitialSlot, adUnitId, loadAdError.message
                    )
                }
            })
    }

    /**
     * Same flow as loadInterstitial for the second unit id, with the ad kept in loadedInterstitial
     * and a paid-value hook added.
     */
    fun loadSecondInterstitial(slot: Int, listener: AdLoadListener<InterstitialAd>? = null) {
        if (TextUtils.isEmpty(AppState.getInstance().secondInterstitialUnitId)) {
            return
        }

        if (secondInterstitialLoading) {
            return
        }

        val adUnitId: String = AppState.getInstance().secondInterstitialUnitId ?: return

        PutDataHelper.getInstance().reportEvent("ad_load", slot, adUnitId)

        secondInterstitialSlot = slot
        secondInterstitialLoading = true
        InterstitialAd.load(
            PlanetApp.getInstance(),
            adUnitId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    secondInterstitialLoading = false
                    loadedInterstitial = interstitialAd
                    //set OnPaidEventListener
                    interstitialAd.setOnPaidEventListener {
                        PutDataHelper.getInstance().reportAdValue(it, true)
                    }
                    if (listener != null) {
                        listener.onLoaded(interstitialAd)
                    }
                    loadedInterstitial?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            super.onAdClicked()
                            decrementClicks(secondInterstitialSlot)
                            PutDataHelper.getInstance()
                                .saveAdsClick(secondInterstitialSlot, adUnitId)
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()
                            PutDataHelper.getInstance()
                                .reportEvent("ad_show", secondInterstitialSlot, adUnitId)
                            // After the show, a true flag starts the first loader only if it holds
                            // no ad; a false flag reloads this one.
                            loadedInterstitial = null
                            if (showInterstitialFlag) {
                                if (this@AdHelper.interstitialAd == null) {
                                    loadInterstitial(secondInterstitialSlot)
                                }
                            } else {
                                loadSecondInterstitial(secondInterstitialSlot)
                            }
                        }
                    })

                    PutDataHelper.getInstance()
                        .reportEvent("ad_load_success", secondInterstitialSlot, adUnitId)
                }


                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    secondInterstitialLoading = false
                    // Clears loadedInterstitial, so a second ad held from an earlier load is
                    // dropped as well.
                    loadedInterstitial = null
                    if (listener != null) {
                        listener.onFailed()
                    }

                    PutDataHelper.getInstance().reportEvent(
                        "ad_load_failed",
                        secondInterstitialSlot,
                        adUnitId,
                        loadAdError.message
                    )
                }
            })
    }

    /**
     * Loads the paged native unit; the result goes to onPagedNativeAdLoaded, and video starts
     * muted with the AdChoices icon at the top left.
     */
    fun loadPagedNative(slot: Int, listener: AdLoadListener<NativeAd>? = null) {
        if (TextUtils.isEmpty(AppState.getInstance().pagedNativeUnitId)) {
            return
        }

        if (pagedNativeLoading) {
            return
        }

        val adUnitId = AppState.getInstance().pagedNativeUnitId ?: return

        // Set before the loader is built, so the click, failure and success callbacks report the
        // latest slot.
        pagedNativeSlot = slot
        val adLoader = AdLoader.Builder(PlanetApp.getInstance(), adUnitId)
            .forNativeAd { ad : NativeAd -> onPagedNativeAdLoaded(this, listener, adUnitId, ad) }
            .withAdListener(object : AdListener() {
                // On a click, the listener is told, native ads are asked to be removed, counters
                // drop, AppState.ready is set when the current activity name is
                // "activitys.HomeAct", both click flags are set and the click is saved.
                override fun onAdClicked() {
                    super.onAdClicked()
                    if(clickListener != null){
                        clickListener!!.onAdClicked()
                    }

                    EventBus.getDefault().post(RemoveNativeAdEvent(true))
                    decrementClicks(pagedNativeSlot)
                    if ("activitys.HomeAct" == PlanetApp.getInstance().currentActivityName) {
                        AppState.getInstance().ready = true
                    }
                    adClicked = true
                    nativeClicked = true
                    PutDataHelper.getInstance()
                        .saveAdsClick(pagedNativeSlot, adUnitId)
                }

                // Clears pagedNativeAd even if an earlier load had filled it, then tells the
                // listener.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    pagedNativeLoading = false
                    pagedNativeAd = null
                    listener?.onFailed()

                    PutDataHelper.getInstance().reportEvent(
                        "ad_load_failed", pagedNativeSlot, adUnitId, adError.message
                    )
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build()
            )
            .build()

        PutDataHelper.getInstance().reportEvent("ad_load", pagedNativeSlot, adUnitId)
        // The loading flag is set only after all early returns, just before the request, so a
        // skipped call never leaves it stuck at true.
        pagedNativeLoading = true
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Same flow as loadPagedNative, but for nativeAd/nativeSlot, with a plain callback instead of
     * AdLoadListener.
     */
    fun loadNative(slot: Int, listener: (() -> Unit)? = null) {
        if (TextUtils.isEmpty(AppState.getInstance().nativeUnitId)) {
            return
        }

        if (nativeLoading) {
            return
        }

        val adUnitId = AppState.getInstance().nativeUnitId ?: return

        // The slot is stored before the loader is built, so its callbacks and the "ad_load" report
        // below read this value.
        nativeSlot = slot
        val adLoader = AdLoader.Builder(PlanetApp.getInstance(), adUnitId)
            .forNativeAd { ad : NativeAd -> onNativeAdLoaded(this, listener, adUnitId, ad) }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    if(clickListener != null){
                        clickListener!!.onAdClicked()
                    }

                    EventBus.getDefault().post(RemoveNativeAdEvent(true))
                    decrementClicks(nativeSlot)
                    if ("activitys.HomeAct" == PlanetApp.getInstance().currentActivityName) {
                        AppState.getInstance().ready = true
                    }
                    adClicked = true
                    nativeClicked = true
                    PutDataHelper.getInstance()
                        .saveAdsClick(nativeSlot, adUnitId)
                }

                // No listener call on failure, because the callback takes no arguments and only
                // signals an arrived ad.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    nativeLoading = false
                    nativeAd = null

                    PutDataHelper.getInstance().reportEvent(
                        "ad_load_failed", nativeSlot, adUnitId, adError.message
                    )
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build()
            )
            .build()

        PutDataHelper.getInstance().reportEvent("ad_load", nativeSlot, adUnitId)
        // Set right before the request; onNativeAdLoaded or the failure callback sets it back to
        // false.
        nativeLoading = true
        adLoader.loadAd(AdRequest.Builder().build())
    }
}
