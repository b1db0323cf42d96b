/*
 * Displays the results gathered by NetworkSpeedAct. It reads the reachability and packet loss
 * strings from AppState, the saved server from preferences and the Wi-Fi name, and fills the
 * labels once in initViews. It also listens for VPN byte counts to update the up and down traffic,
 * and for AddNativeAdEvent on the EventBus so that a native ad which loads later can be placed.
 * Both registrations made in initViews are undone in onDestroy. Native ads follow the same
 * cache-and-reload steps as the waiting screen, and adShown keeps a second one from being placed.
 */
package com.valtavo.planet.activitys.networkspeed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.valtavo.planet.R
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.data.AddNativeAdEvent
import com.valtavo.planet.data.Mean
import com.valtavo.planet.helper.AdHelper
import com.valtavo.planet.helper.PutDataHelper
import de.blinkt.openvpn.core.VpnStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import session.AppSession
import ui.base.PlainPresenter
import ui.base.PlainView
import app.state.AdPolicyHolder
import app.state.AppState
import utils.NetworkUtils
import app.binding.NetworkSpeedInfoBinding

class NetworkSpeedInfoAct : BaseAct<NetworkSpeedInfoBinding, Any, PlainView>(), BaseView, View.OnClickListener {

    // Set once a native ad has been placed on this screen
    private var adShown =
        false

    override fun initViews() {
        EventBus.getDefault().register(this)
        VpnStatus.addByteCountListener(status)
        loadNativeAd()
        val json = prefs.getString("defService")
        val mean = Gson().fromJson(json, Mean::class.java)
        // The address prefers PutDataHelper's pointIp, then the saved server's zoneAddress, and
        // falls back to "--" when neither is set.
        binding.ip.text =
            if (!TextUtils.isEmpty(PutDataHelper.getSynchronized().pointIp)) {
                PutDataHelper.getSynchronized().pointIp
            } else if (mean != null) {
                mean.zoneAddress ?: "--"
            } else {
                "--"
            }
        binding.wifi.text = NetworkUtils.getWifiName()
        // Written by NetworkSpeedAct's background checks, whose completion that screen's result
        // button waits for before it can open this one.
        binding.loss.text = AppState.getInstance().errorText
        binding.google.text = AppState.getInstance().messageText
        if (mean != null) {

            // Latency is the saved server's stored ping value and is not measured here; with no
            // saved server, the fixed "1000ms" is shown.
            binding.latency.text = "${mean.ping}ms"
        } else {
            binding.latency.text = "1000ms"
        }
        if (AdPolicyHolder.policy.isEnabled){
            // statusText gets "%" appended, so "42" shows as "42%".
            binding.usage.text = AppState.getInstance().statusText + "%"
        }else{
            binding.usage.text = "--"
        }
        binding.close.setOnClickListener(this)
        binding.infoTitle.setOnClickListener(this)
    }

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

    override fun createPresenter(): PlainView {
        return PlainPresenter()
    }
    override fun createBinding(): NetworkSpeedInfoBinding {
        return NetworkSpeedInfoBinding.inflate(LayoutInflater.from(this))
    }

    fun loadNativeAd() {
        when (isAdAllowed(AppSession.instance.nativeAdSlot)){
            true -> {
                // The container is made visible before an ad is known to exist, so it stays
                // visible even when only a load is started.
                binding.nativeAd.visibility = View.VISIBLE
                when (val adView = AdHelper.instance.pagedNativeAd) {
                    null -> {
                        when (val ad = AdHelper.instance.nativeAd) {
                            null -> {
                                if (AdPolicyHolder.policy.isEnabled){
                                    AdHelper.instance.loadPagedNative(AppSession.instance.nativeAdSlot)
                                }else{
                                    AdHelper.instance.loadNative(AppSession.instance.nativeAdSlot)
                                }
                            }

                            else -> {
                                // adShown is set before reloadAd clears the cache, so a later
                                // AddNativeAdEvent does not place a second ad.
                                adShown = true
                                AdHelper.instance.nativeSlot = AppSession.instance.nativeAdSlot
                                PutDataHelper.getSynchronized().reportEvent("ad_show", AppSession.instance.nativeAdSlot, AppState.getInstance().nativeUnitId)
                                decrementShowCounts(AppSession.instance.nativeAdSlot)
                                binding.nativeAd.setNativeAd(ad, getAdCondition(AppSession.instance.nativeAdSlot))
                                reloadAd(true)
                            }
                        }
                    }

                    else -> {
                        adShown = true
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

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.networkSpeedInfoClose -> {
                finish()
            }
            R.id.networkSpeedInfoTitle -> {
                finish()
            }
        }
    }

    /**
     * Kept in a field so that the same listener instance is passed to removeByteCountListener in
     * onDestroy.
     */
    val status: VpnStatus.ByteCountListener = VpnStatus.ByteCountListener { inBytes: Long, out: Long, diffIn: Long, diffOut: Long ->
        updateTrafficStatus(
            inBytes,
            out,
            diffIn,
            diffOut
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        VpnStatus.removeByteCountListener(status)
    }

    // Shows a native ad that finished loading after this screen was opened, if none is shown yet
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(addNativeAd: AddNativeAdEvent) {
        if (addNativeAd.add && !adShown){
            // Acts only when PlanetApp's current activity name matches this screen's, so an ad
            // that loads while another screen is in front is not placed here.
            if (localClassName == PlanetApp.instance.currentActivityName){
                loadNativeAd()
            }
        }
    }

    private fun updateTrafficStatus(inBytes: Long, out: Long, diffIn: Long, diffOut: Long) {
        // Formats half of each delta from the latest VPN callback; the running totals inBytes and
        // out are not used.
        val down = AdPolicyHolder.policy.formatBytes(diffIn / 2, true, this.resources)
        val up = AdPolicyHolder.policy.formatBytes(diffOut / 2, true, this.resources)

        // The text is set inside a Main-dispatcher coroutine, so the views are touched on the main
        // thread whichever thread delivered the byte counts.
        lifecycleScope.launch(Dispatchers.Main) {
            binding.down.text = down
            binding.up.text = up
        }
    }
}
