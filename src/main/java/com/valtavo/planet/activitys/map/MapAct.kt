/*
 * Shows a map page for the default service saved in shared preferences and suggests one service
 * from the list held in AppState. initViews shows the saved service's flag and name and asks the
 * presenter to look up its zone address. callBack then loads a map into the WebView and fills in
 * the coordinate and place fields. Closing the screen (close, icon, title or back) finishes it and
 * runs the exit ad logic. Tapping the suggestion returns that service to the caller with result
 * code 203, then runs the recommend ad logic.
 */
package com.valtavo.planet.activitys.map

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.binding.MapBinding
import app.callback.IntegerCallback
import app.callback.IntelCallback
import session.AppSession
import app.state.AdPolicyHolder
import app.state.AppState
import app.state.SharedPrefs
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.data.MapIntel
import com.valtavo.planet.data.Mean
import com.valtavo.planet.helper.AdHelper
import com.valtavo.planet.R
import vpn.connect.ConnectContract
import vpn.connect.ConnectPresenter
import vpn.connect.ConnectView

class MapAct : BaseAct<MapBinding, ConnectView, ConnectContract>(), ConnectView, View.OnClickListener, IntelCallback, IntegerCallback {
    override fun createPresenter(): ConnectContract {
        return ConnectPresenter()
    }

    /**
     * Every link the page navigates to is loaded into the same WebView through its own loadUrl
     * call.
     */
    class MapWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun createBinding(): MapBinding {
        return MapBinding.inflate(LayoutInflater.from(this@MapAct))
    }

    /**
     * callBack fills the two %s slots with intel.altitude and then intel.nearby, the same values
     * it shows in the lat and lng fields.
     */
    private val mapUrl = "https://www.google.com/maps/@%s,%s,12z?hl=en"
    private var address: String? = null
    /**
     * Running minimum for the suggestion scan in initViews. It starts at 1001, is only lowered
     * there and is never reset.
     */
    private var ping = 1001
    private var curService: Mean? = null
    /**
     * A successful result with a null intel leaves the screen unchanged. Only a failed result
     * shows the toast.
     */
    override fun callBack(result: Boolean, intel: MapIntel?) {
        if (result) {
            if (intel != null) {
                mBinding.mapView.loadUrl(String.format(mapUrl, intel.altitude, intel.nearby))
                mBinding.lat.text = intel.altitude
                mBinding.lng.text = intel.nearby
                mBinding.city.text = intel.conurbation
                mBinding.region.text = intel.continentSize
                mBinding.country.text = intel.country
            }
        } else {
            Toast.makeText(this, "Network Error,Please try again", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        setFullColor(R.color.map_color)
        var defaultServiceStr = SharedPrefs(PlanetApp.instance).getString("defService")
        // If the stored JSON yields no object, the header keeps its layout defaults, address stays
        // null and no lookup is sent.
        val defaultService = Gson().fromJson(defaultServiceStr, Mean::class.java)
        if (defaultService != null) {
            Glide.with(this).load(AppState.instance.getFlagResId(defaultService.casualEnTitle)).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(mBinding.icon)
            mBinding.title.text = defaultService.siteNames?.en ?: defaultService.casualEnTitle
            address = defaultService.zoneAddress
            // address is kept so onTokenRenewed() can repeat the lookup with it.
            address?.let { presenter?.queryIp(it, this, this@MapAct) }
        }
        mBinding.close.setOnClickListener(this)
        mBinding.icon.setOnClickListener(this)
        mBinding.title.setOnClickListener(this)
        mBinding.viewNoClick.setOnClickListener(this)
        val serviceList = AppState.instance.means
        if (serviceList != null) {

            ///////////////////////////////////////////////////////////////////////////
            // 推荐IP
            ///////////////////////////////////////////////////////////////////////////
            var minPingService: Mean? = null
            var usService: Mean? = null
            // The lowest ping strictly below 1001 wins, and a null ping counts as 1001, so it can
            // never win. On ties the earlier service stays. For example, pings 300, null and 120
            // move ping from 1001 to 300 to 120, so the third service is picked. usService keeps
            // the last service titled "us" or "US" and is used only when no ping is below 1001.
            for (s in serviceList) {
                if (ping > (s.ping ?: 1001)) {
                    minPingService = s
                    ping = s.ping ?: 1001
                }
                if ("us" == s.casualEnTitle || "US" == s.casualEnTitle) {
                    usService = s
                }
            }
            if (minPingService != null) {
                showService(minPingService)
            } else if (usService != null) {
                showService(usService)
            } else {
                mBinding.recommend.visibility = View.GONE
            }
        } else {
            mBinding.recommend.visibility = View.GONE
        }
        val webSettings = mBinding.mapView.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.displayZoomControls = false
        webSettings.defaultTextEncodingName = "utf-8"
        // LOAD_NO_CACHE makes every map load come from the network rather than the WebView cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mBinding.mapView.webViewClient = MapWebViewClient()
        mBinding.mapView.isScrollContainer = false
        mBinding.mapView.isVerticalScrollBarEnabled = false
    }

    /**
     * This counter lives as long as the activity. Once it has dropped to 1, later mode-5 renewals
     * decrement it without sending another lookup.
     */
    private var limitCount = 3
    override fun onTokenRenewed(mode: Int?) {
        // Mode 5 repeats the lookup. With limitCount starting at 3 this allows two retries, and
        // none when no address was stored.
        if (mode == 5) {
            val currentAddress = address
            if (currentAddress != null && --limitCount > 0) {
                presenter?.queryIp(currentAddress, this, this@MapAct)
            }
        }
    }

    override fun onTokenFailed(mode: Int?) {
    }

    /**
     * Stores the service for the recommend click and picks a tip icon by ping band: below 200
     * gives tip1, below 500 tip2, below 800 tip3 and below 1000 tip4, with everything else getting
     * tip5. For example, a ping of 650 falls through the first two checks and gets tip3, while a
     * null ping counts as 1001 and gets tip5.
     */
    fun showService(service: Mean) {
        curService = service
        mBinding.recommend.visibility = View.VISIBLE
        mBinding.recommend.setOnClickListener(this)
        Glide.with(this).load(AppState.instance.getFlagResId(service.casualEnTitle)).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(mBinding.recommendService.icon)
        mBinding.recommendService.title.text = service.siteNames?.en ?: service.casualEnTitle
        var resId = R.drawable.ic_service_def_tip5
        if ((service.ping ?: 1001) < 200) {
            resId = R.drawable.ic_service_def_tip1
        } else if ((service.ping ?: 1001) < 500) {
            resId = R.drawable.ic_service_def_tip2
        } else if ((service.ping ?: 1001) < 800) {
            resId = R.drawable.ic_service_def_tip3
        } else if ((service.ping ?: 1001) < 1000) {
            resId = R.drawable.ic_service_def_tip4
        }
        mBinding.recommendService.region.setImageResource(resId)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 广告
    ///////////////////////////////////////////////////////////////////////////
    fun showExitAd() {
        val adPolicy = AdPolicyHolder.policy
        // Runs when the policy asks for interstitials or has native turned off, and the exit slot
        // is allowed. A ready loadedInterstitial is tried first and interstitialAd second. Each
        // path decrements the slot's counts before showing and records the slot in a different
        // AdHelper field. showInterstitialFlag is set to the opposite of isInterstitial. If
        // neither ad is ready, it loads either a native ad or a paged native ad, depending on the
        // policy.
        if ((adPolicy.isInterstitial || !adPolicy.isNative) && isAdAllowed(AppSession.instance.exitSlot)) {
            if (AdHelper.instance.loadedInterstitial != null) {
                // 全屏 请求成功
                AdHelper.instance.showInterstitialFlag = !adPolicy.isInterstitial
                decrementShowCounts(AppSession.instance.exitSlot)
                AdHelper.instance.secondInterstitialSlot = AppSession.instance.exitSlot
                AdHelper.instance.loadedInterstitial!!.show(this)
            } else if (AdHelper.instance.interstitialAd != null) {
                // 全屏 不在缓存在
                AdHelper.instance.showInterstitialFlag = !adPolicy.isInterstitial
                decrementShowCounts(AppSession.instance.exitSlot)
                AdHelper.instance.interstitialSlot = AppSession.instance.exitSlot
                AdHelper.instance.interstitialAd!!.show(this)
            } else {
                if (adPolicy.isInterstitial) {
                    AdHelper.instance.loadNative(AppSession.instance.exitSlot)
                } else {
                    AdHelper.instance.loadPagedNative(AppSession.instance.exitSlot)
                }
            }
        }
    }

    fun showRecommendAd() {
        // Follows the same order as showExitAd, but runs only when the policy is interstitial and
        // the recommend slot is allowed. It always clears showInterstitialFlag, and its only
        // fallback is loadNative.
        if (AdPolicyHolder.policy.isInterstitial && isAdAllowed(AppSession.instance.recommendSlot)) {
            if (AdHelper.instance.loadedInterstitial != null) {
                // 全屏 请求成功
                AdHelper.instance.showInterstitialFlag = false
                decrementShowCounts(AppSession.instance.recommendSlot)
                AdHelper.instance.secondInterstitialSlot = AppSession.instance.recommendSlot
                AdHelper.instance.loadedInterstitial!!.show(this)
            } else if (AdHelper.instance.interstitialAd != null) {
                // 全屏 不在缓存在
                AdHelper.instance.showInterstitialFlag = false
                decrementShowCounts(AppSession.instance.recommendSlot)
                AdHelper.instance.interstitialSlot = AppSession.instance.recommendSlot
                AdHelper.instance.interstitialAd!!.show(this)
            } else {
                AdHelper.instance.loadNative(AppSession.instance.recommendSlot)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 点击事件
    ///////////////////////////////////////////////////////////////////////////
    override fun onClick(view: View) {
        when (view.id) {
            R.id.mapClose, R.id.mapIcon, R.id.mapTitle -> {
                finish()
                showExitAd()
            }

            R.id.mapRecommend -> {
                val intent = Intent()
                // curService is set only by showService, which is also the only place the
                // recommend view is made visible and given this listener, so this branch sends the
                // service last shown.
                intent.putExtra("resultDataMap", curService)
                // The result is delivered to the caller's onActivityResult for request code 202,
                // which is used in start().
                setResult(203, intent)
                finish()
                showRecommendAd()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-down action is handled, and it returns true so that the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            showExitAd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(act: Activity) {
            // The caller must be an Activity, so it can receive the 203 result carrying the chosen
            // service.
            act.startActivityForResult(Intent(act, MapAct::class.java), 202)
        }
    }
}
