/*
 * Shows a failure or cancel report after a connection attempt and hands a result back to the
 * activity that opened it. Launch extras choose the title, message and address, and a server
 * record read as JSON from shared preferences fills the flag, name, address and a ping icon. A
 * native ad is bound on start when the fail position allows it, and refreshAd then replaces
 * whichever cached ad was used. EventBus handlers, live between initViews and onDestroy, can fill
 * the ad view later or hide it.
 */
package com.valtavo.planet.activitys.fail

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.valtavo.planet.R
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.data.AddNativeAdEvent
import com.valtavo.planet.data.Mean
import com.valtavo.planet.data.RemoveNativeAdEvent
import com.valtavo.planet.helper.AdHelper
import com.valtavo.planet.helper.PutDataHelper
import binding.FailBinding
import app.state.AppState
import app.state.SharedPrefs
import com.bumptech.glide.request.RequestOptions
import ui.base.PlainView
import ui.base.PlainPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import mvp.BaseView
import session.AppSession
import java.util.Objects

class FailAct : BaseAct<FailBinding, Any?, PlainView>(), BaseView, View.OnClickListener{
    companion object {
        /**
         * Opens this screen for a result with request code 204; isFailure picks the texts and ip
         * replaces the saved address when not empty.
         */
        fun start(act: Activity, isFailure: Boolean, ip: String) {
            val intent = Intent(act, FailAct::class.java)
            intent.putExtra("fail_or_cancel", isFailure)
            intent.putExtra("fail_or_cancel_ip", ip)
            act.startActivityForResult(intent, 204)
        }
    }
    var failIp: String? = null
    var adShown = false
    override fun initViews() {
        // Paired with the unregister in onDestroy, so the ad event handlers below only run while
        // the screen exists.
        EventBus.getDefault().register(this)
        showNativeAd()
        val extras = intent.extras
        if (extras != null) {
            if (extras.getBoolean("fail_or_cancel", false)) {
                binding.failTitle.text = "Failure Report"
                binding.failMessage.text =
                    "Sorry, we tried our best but failed.  I suggest you try again"
            } else {
                binding.failTitle.text = "Cancel Report"
                binding.failMessage.text = "Sorry, the connection has been cancelled."
            }
            // May be null or empty; either way the saved zone address is shown instead.
            failIp = extras.getString("fail_or_cancel_ip")
        }
        binding.failClose.setOnClickListener(this)
        binding.failTitle.setOnClickListener(this)
        val sharedPrefs = SharedPrefs(PlanetApp.instance)
        val json = sharedPrefs.getString("defService")
        // When the JSON gives no object, the whole server section is left as laid out.
        val means = Gson().fromJson(json, Mean::class.java)
        if (Objects.nonNull(means)) {
            Glide.with(this)
                .load(AppState.getInstance().getFlagResId(means.casualEnTitle))
                .apply(RequestOptions.circleCropTransform())
                .into(binding.serverFlag)
            binding.serverName.text = means.siteNames?.en ?: means.casualEnTitle
            if (Objects.nonNull(failIp)) {
                binding.serverIp.text =
                    if (TextUtils.isEmpty(failIp)) means.zoneAddress else failIp
            } else {
                binding.serverIp.text = means.zoneAddress
            }
            // A missing ping counts as 1001, which falls past every band and shows the fifth icon.
            val ping = means.ping ?: 1001
            // Bands end below 200, 500, 800 and 1000; for example a ping of 350 fails the first
            // check and picks tip2.
            val tipIcon = if (ping < 200) {
                R.drawable.ic_service_def_tip1
            } else if (ping < 500) {
                R.drawable.ic_service_def_tip2
            } else if (ping < 800) {
                R.drawable.ic_service_def_tip3
            } else if (ping < 1000) {
                R.drawable.ic_service_def_tip4
            } else {
                R.drawable.ic_service_def_tip5
            }
            binding.pingIcon.setImageResource(tipIcon)
        }
        binding.failToService.setOnClickListener(this)
        binding.failToRetry.setOnClickListener(this)
    }

    /**
     * Replaces the ad that showNativeAd just bound: true means the plain native ad was used, false
     * means the paged one.
     */
    fun refreshAd(shownFromNative: Boolean) {
        if (shownFromNative) {
            AdHelper.instance.nativeAd = null
            AdHelper.instance.loadNative(AppSession.getInstance().failAdPosition)
        } else {
            // A cached plain native ad is left alone, so a load starts only when none is waiting.
            AdHelper.instance.pagedNativeAd = null
            if (Objects.isNull(AdHelper.instance.nativeAd)) {
                AdHelper.instance.loadNative(AppSession.getInstance().failAdPosition)
            }
        }
    }

    override fun createPresenter(): PlainView? {
        return PlainPresenter()
    }

    override fun createBinding(): FailBinding {
        return FailBinding.inflate(LayoutInflater.from(this));
    }

    fun showNativeAd() {
        // The paged ad is preferred over the plain one; if neither is cached a load starts and the
        // view waits for an add event.
        if (isAdAllowed(AppSession.getInstance().failAdPosition)) {
            binding.nativeAdView.visibility = View.VISIBLE
            val pagedNativeAd = AdHelper.instance.pagedNativeAd
            if (Objects.nonNull(pagedNativeAd)) {
                adShown = true
                AdHelper.instance.pagedNativeSlot = AppSession.getInstance().failAdPosition
                PutDataHelper.getInstance().reportEvent(
                    "ad_show",
                    AppSession.getInstance().failAdPosition,
                    AppState.getInstance().pagedNativeUnitId
                )
                // Each shown ad lowers the remaining show count for this position before it is
                // bound.
                decrementShowCounts(AppSession.getInstance().failAdPosition)
                binding.nativeAdView.setNativeAd(pagedNativeAd, getAdCondition(AppSession.getInstance().failAdPosition))
                refreshAd(false)
            } else {
                val nativeAd = AdHelper.instance.nativeAd
                if (Objects.nonNull(nativeAd)) {
                    adShown = true
                    AdHelper.instance.nativeSlot = AppSession.getInstance().failAdPosition
                    PutDataHelper.getInstance().reportEvent(
                        "ad_show",
                        AppSession.getInstance().failAdPosition,
                        AppState.getInstance().nativeUnitId
                    )
                    decrementShowCounts(AppSession.getInstance().failAdPosition)
                    binding.nativeAdView.setNativeAd(nativeAd, getAdCondition(AppSession.getInstance().failAdPosition))
                    refreshAd(true)
                } else {
                    // Nothing is bound, so adShown stays false and a later AddNativeAdEvent can
                    // run this method again.
                    AdHelper.instance.loadNative(AppSession.getInstance().failAdPosition)
                }
            }
        } else {
            binding.nativeAdView.visibility = View.GONE
        }
    }

    /**
     * Close and title finish with the default result; the two buttons return 205 or 206 so the
     * caller can tell them apart.
     */
    override fun onClick(view: View) {
        when( view.id) {
            R.id.failClose -> {
                finish()
            }
            R.id.failTitle ->{
                finish()
            }
            R.id.failToService ->{
                setResult(205)
                finish()
            }
            R.id.failToRetry ->{
                setResult(206)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(addNativeAd: AddNativeAdEvent) {
        // Binds an ad at most once, and only while this activity is the one named as current by
        // the application.
        if (addNativeAd.add && !adShown && localClassName == PlanetApp.instance.currentActivityName) {
            showNativeAd()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(removeNativeAd: RemoveNativeAdEvent) {
        if (removeNativeAd.remove && localClassName == PlanetApp.instance.currentActivityName) {
            // INVISIBLE hides the ad but keeps its space in the layout, unlike the GONE used when
            // ads are not allowed.
            binding.nativeAdView.visibility = View.INVISIBLE
        }
    }

}
