/*
 * Shows a report screen after a VPN connect or disconnect, choosing its content by whether the ad
 * policy reports a connected state. When connected, it starts an on-screen timer from zero and
 * registers a byte-count listener that updates the traffic labels live. When disconnected, it
 * shows the duration and the upload and download strings passed in through the launch intent.
 * Server details come from a JSON entry in shared preferences parsed into Mean. A native ad is
 * taken from AdHelper's cache (paged first, then plain), a refill is requested after each use, and
 * EventBus events can show or hide the ad view later; closing, tapping the title or pressing back
 * finishes the screen and then tries an interstitial.
 */
package com.valtavo.planet.activitys.over

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.valtavo.planet.R
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.data.AddNativeAdEvent
import com.valtavo.planet.data.Mean
import com.valtavo.planet.data.RemoveNativeAdEvent
import com.valtavo.planet.helper.AdHelper
import com.valtavo.planet.helper.PutDataHelper
import app.binding.OverBinding
import de.blinkt.openvpn.core.VpnStatus
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mvp.BaseView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.base.PlainView
import ui.base.PlainPresenter
import session.AppSession
import app.state.AdPolicyHolder
import app.state.AppState
import app.state.SharedPrefs

class OverAct : BaseAct<OverBinding, Any, PlainView>(),
    BaseView, View.OnClickListener {
    companion object {
        /**
         * Each argument is stored under a fixed extra key that initViews reads back, so the keys
         * here and there must stay identical; connectTime defaults to 10 and the strings to empty
         * or null.
         */
        fun start(
            act: Activity,
            ip: String,
            disTime: String? = "",
            connectTime: Long? = 10,
            upTime: String? = null,
            downTime: String? = null
        ) {
            val intent = Intent(act, OverAct::class.java)

            intent.putExtra("over_ip", ip)
            intent.putExtra("over_dis_time", disTime)
            intent.putExtra("over_connect_time", connectTime)

            intent.putExtra("over_up_data", upTime)
            intent.putExtra("over_down_data", downTime)
            act.startActivity(intent)
        }
    }

    /**
     * Copied from the intent extras in initViews; they keep these initial values until then.
     */
    var ip: String? = null
    var disTime: String? = null
    var connectTime: Long? = 10
    var upTime: String? = null
    var downTime: String? = null

    /**
     * Set to true once an ad is bound to the view, so a later AddNativeAdEvent does not replace
     * it.
     */
    var nativeAdShown = false

    /**
     * Kept in a field so the very instance added in initViews can be passed to
     * removeByteCountListener in onDestroy.
     */
    val vpnStatusListener =
        VpnStatus.ByteCountListener { inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long ->
            updateTraffic(inBytes, outBytes, diffIn, diffOut)
        }

    override fun initViews() {
        // Paired with unregister in onDestroy; the two @Subscribe handlers receive events only
        // between these calls.
        EventBus.getDefault().register(this)

        //获取activity启动时获取的intent信息
        intent.extras?.run {
            ip = getString("over_ip")
            disTime = getString("over_dis_time")
            // If the extra is absent, Bundle.getLong yields 0, which replaces the field's default
            // of 10.
            connectTime = getLong("over_connect_time")
            upTime = getString("over_up_data")
            downTime = getString("over_down_data")
        }
        //设置点击事件
        binding.close.setOnClickListener(this)
        binding.title.setOnClickListener(this)

        val adPolicyHolder = AdPolicyHolder.policy
        // The connected state picks the whole layout: a live timer and live traffic, or fixed
        // values taken from the intent.
        if (adPolicyHolder.isConnected()) {
            //加载广告
            showSecondaryNativeAd()
            //设置页面信息
            binding.title.setText("Connection Report")
            binding.img.setImageResource(R.drawable.ic_over)
            // Ten seconds or less gets the "Great" text; for example 12 gives "Good. It took you
            // 12 seconds to get through".
            connectTime?.let { time ->
                if (time > 10) {
                    binding.desc.setText("Good. It took you $time seconds to get through")
                } else {
                    binding.desc.setText("Great, it only took $time seconds to link successfully!")
                }

            }
            binding.anim.setAnimation("over/data.json")
            binding.anim.setImageAssetsFolder("over/images")
            binding.anim.playAnimation()
            // Setting the base to now makes the timer count time spent on this screen from zero,
            // not the connection's full duration.
            binding.time.base = SystemClock.elapsedRealtime() //计时器清零
            binding.time.start()
            binding.time.visibility = View.VISIBLE
            // The chronometer's own text is overwritten on every tick by updateTimer's HH:mm:ss
            // form.
            binding.time.setOnChronometerTickListener { chronometer -> updateTimer(chronometer) }
        } else {
            //加载广告
            showPrimaryNativeAd()
            //显示页面信息
            binding.title.setText("Disconnection Report")
            binding.img.setImageResource(R.drawable.ic_over_dis)
            binding.desc.setText("Disconnect successfully!")
            binding.time.visibility = View.GONE
            disTime?.let {
                binding.time2.setText(it)
            }
            binding.downTip.setText("Data Download")
            binding.upTip.setText("Data Upload")
        }

        val sharedPrefs = SharedPrefs(PlanetApp.getInstance())

        //定义一个String 来接收kva保存下来的数据. 并且转换成Mean的数据类型
        val strMeanData = sharedPrefs.getString("defService")
        // When nothing usable is stored, mean is null and the flag, name, ip and ping icon are all
        // left unset.
        val mean: Mean? = Gson().fromJson(strMeanData, Mean::class.java)
        mean?.let {
            Glide.with(this)
                .load(AppState.getInstance().getFlagResId(it.casualEnTitle))
                .apply(RequestOptions.circleCropTransform())
                .into(binding.icon)
            binding.name.setText(it.siteNames?.en ?: it.casualEnTitle)
            // Prefers the ip passed at launch; a null or empty one falls back to the server's
            // zoneAddress.
            ip?.let { ip ->
                if (!TextUtils.isEmpty(ip)) {
                    binding.ip.setText(ip)
                } else {
                    binding.ip.setText(it.zoneAddress)
                }
            } ?: binding.ip.setText(it.zoneAddress)

            // Ping picks one of five icons by half-open ranges, and a missing ping counts as 1001;
            // for example 650 gives tip3, while 1000 or null gives tip5.
            binding.tip.setImageResource(
                when (it.ping ?: 1001) {
                    in Int.MIN_VALUE until 200 -> {
                        R.drawable.ic_service_def_tip1
                    }

                    in 200 until 500 -> {
                        R.drawable.ic_service_def_tip2
                    }

                    in 500 until 800 -> {
                        R.drawable.ic_service_def_tip3
                    }

                    in 800 until 1000 -> {
                        R.drawable.ic_service_def_tip4
                    }

                    else -> {
                        R.drawable.ic_service_def_tip5
                    }
                }
            )
        }



        if (adPolicyHolder.isConnected()) {
            // Live traffic is only wired up when connected; otherwise the labels show the static
            // strings from the intent.
            VpnStatus.addByteCountListener(vpnStatusListener)
        } else {
            downTime?.let { binding.down.setText(it) }
            upTime?.let { binding.up.setText(it) }
        }
    }

    /**
     * Elapsed milliseconds are formatted as a Date in UTC, so epoch zero reads as 00:00:00 with no
     * local offset; 3,725,000 ms shows 01:02:05. HH is hour of day, so the display wraps after 24
     * hours.
     */
    private fun updateTimer(chronometer: Chronometer) {
        val time = SystemClock.elapsedRealtime() - chronometer.base
        val date = Date(time)
        val sdf: DateFormat =
            SimpleDateFormat("HH:mm:ss", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val timeString = sdf.format(date)
        binding.time.text = timeString
    }

    /**
     * Only the diff values are used, each halved before formatting; the running totals inBytes and
     * outBytes are ignored. The labels are set inside a Main-dispatcher coroutine tied to this
     * activity's lifecycle.
     */
    private fun updateTraffic(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        val adPolicyHolder = AdPolicyHolder.policy
        val down = adPolicyHolder.formatBytes(diffIn / 2, true, this.resources)
        val up = adPolicyHolder.formatBytes(diffOut / 2, true, this.resources)

        lifecycleScope.launch(Dispatchers.Main) {
            binding.down.setText(down)
            binding.up.setText(up)
        }
    }


    /**
     * Refills for the disconnect ad. If the plain native ad was used, it is cleared and reloaded;
     * if the paged one was used, that one is cleared and the plain one is loaded only when none is
     * cached. Either way the load targets overDisNativeSlot.
     */
    fun reloadTopNativeAd(nativeAdUsed: Boolean) {
        if (nativeAdUsed) {
            AdHelper.instance.nativeAd = null
            AdHelper.instance.loadNative(AppSession.getInstance().overDisNativeSlot)
        } else {
            AdHelper.instance.pagedNativeAd = null

            if (AdHelper.instance.nativeAd == null) {
                AdHelper.instance.loadNative(AppSession.getInstance().overDisNativeSlot)
            }
        }
    }

    /**
     * Mirror of reloadTopNativeAd for the connect ad: the refill is always a paged native load for
     * overNativeSlot, and it is skipped only when a paged ad is still cached.
     */
    fun reloadBottomNativeAd(nativeAdUsed: Boolean) {
        if (nativeAdUsed) {
            AdHelper.instance.nativeAd = null

            if (AdHelper.instance.pagedNativeAd == null) {
                AdHelper.instance.loadPagedNative(AppSession.getInstance().overNativeSlot)
            }
        } else {
            AdHelper.instance.pagedNativeAd = null
            AdHelper.instance.loadPagedNative(AppSession.getInstance().overNativeSlot)
        }
    }

    override fun createPresenter(): PlainView {
        return PlainPresenter()
    }

    override fun createBinding(): OverBinding {
        return OverBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Both views take the same exit path as the back key: finish first, then try the interstitial
     * with this activity as its host.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.overClose, R.id.overTitle -> {
                finish()
                showInterstitialAd()
            }
        }
    }

    /**
     * Removed whatever the state now: the connection may have dropped since initViews registered
     * the listener, and removing one that was never added does nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stopping the animation and the chronometer ends the tick callbacks that write into the
        // views.
        binding.anim.cancelAnimation()
        binding.time.stop()
        EventBus.getDefault().unregister(this)
        VpnStatus.removeByteCountListener(vpnStatusListener)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back press is consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            showInterstitialAd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(addNativeAd: AddNativeAdEvent) {
        // Acts only if no ad has been shown yet and this activity is the one the app records as
        // current, compared by class name; the same connected check then picks the slot.
        if (addNativeAd.add && !nativeAdShown) {
            if (localClassName == PlanetApp.getInstance().currentActivityName) {
                val currentPolicy = AdPolicyHolder.policy

                if (currentPolicy.isConnected()) {
                    showSecondaryNativeAd()
                } else {
                    showPrimaryNativeAd()
                }
            }
        }
    }

    /**
     * Tries the cached paged ad first, then the plain one. Each branch marks the ad shown, records
     * the slot, reports "ad_show" with that ad's unit id, decrements the slot's show count, binds
     * the ad, requests a refill and returns. With neither cached, it starts a plain load; if the
     * slot is not allowed, the view is hidden.
     */
    fun showPrimaryNativeAd() {
        if (isAdAllowed(AppSession.getInstance().overDisNativeSlot)) {
            binding.nativeAd.visibility = View.VISIBLE

            AdHelper.instance.pagedNativeAd?.run {
                //加载广告标识
                nativeAdShown = true
                AdHelper.instance.pagedNativeSlot = AppSession.getInstance().overDisNativeSlot

                PutDataHelper.getInstance().reportEvent(
                    "ad_show",
                    AppSession.getInstance().overDisNativeSlot,
                    AppState.getInstance().pagedNativeUnitId
                )

                decrementShowCounts(AppSession.getInstance().overDisNativeSlot)

                //信息变更
                binding.nativeAd.setNativeAd(
                    this,
                    getAdCondition(AppSession.getInstance().overDisNativeSlot),
                )

                reloadTopNativeAd(false)
                return
            }

            AdHelper.instance.nativeAd?.run {
                //加载广告标识
                nativeAdShown = true
                AdHelper.instance.nativeSlot = AppSession.getInstance().overDisNativeSlot

                PutDataHelper.getInstance().reportEvent(
                    "ad_show",
                    AppSession.getInstance().overDisNativeSlot,
                    AppState.getInstance().nativeUnitId
                )

                decrementShowCounts(AppSession.getInstance().overDisNativeSlot)

                //信息变更
                binding.nativeAd.setNativeAd(
                    this,
                    getAdCondition(AppSession.getInstance().overDisNativeSlot),
                )

                reloadTopNativeAd(true)
                return
            }

            AdHelper.instance.loadNative(AppSession.getInstance().overDisNativeSlot)
        } else {
            binding.nativeAd.visibility = View.GONE
        }
    }

    /**
     * Runs only when connected and the slot is allowed. It prefers loadedInterstitial over
     * interstitialAd, clears showInterstitialFlag, decrements the count and records the slot
     * before showing. With neither cached, it only starts a load, so nothing appears this time.
     */
    fun showInterstitialAd() {
        val adPolicyHolder = AdPolicyHolder.policy
        if (adPolicyHolder.isConnected()) {
            if (isAdAllowed(AppSession.getInstance().overInterstitialSlot)) {
                AdHelper.instance.loadedInterstitial?.run {
                    //阻塞结束
                    AdHelper.instance.showInterstitialFlag = false
                    //显示次数减少
                    decrementShowCounts(AppSession.getInstance().overInterstitialSlot)
                    //槽位集合数组更新
                    AdHelper.instance.secondInterstitialSlot = AppSession.getInstance().overInterstitialSlot

                    show(this@OverAct)
                    return
                }

                AdHelper.instance.interstitialAd?.run {
                    //阻塞结束
                    AdHelper.instance.showInterstitialFlag = false
                    //显示次数减少
                    decrementShowCounts(AppSession.getInstance().overInterstitialSlot)
                    //槽位集合数组更新
                    AdHelper.instance.interstitialSlot = AppSession.getInstance().overInterstitialSlot

                    show(this@OverAct)
                    return
                }

                if (adPolicyHolder.isConnected()) {
                    AdHelper.instance.loadInterstitial(AppSession.getInstance().overInterstitialSlot)
                }
            }
        }
    }

    /**
     * Same flow as showPrimaryNativeAd, but for overNativeSlot with refills through
     * reloadBottomNativeAd; when nothing is cached, it starts a paged load instead of a plain one.
     */
    fun showSecondaryNativeAd() {
        if (isAdAllowed(AppSession.getInstance().overNativeSlot)) {
            binding.nativeAd.visibility = View.VISIBLE

            AdHelper.instance.pagedNativeAd?.run {
                //加载广告标识
                nativeAdShown = true
                AdHelper.instance.pagedNativeSlot = AppSession.getInstance().overNativeSlot

                PutDataHelper.getInstance().reportEvent(
                    "ad_show",
                    AppSession.getInstance().overNativeSlot,
                    AppState.getInstance().pagedNativeUnitId
                )

                decrementShowCounts(AppSession.getInstance().overNativeSlot)

                //信息变更
                binding.nativeAd.setNativeAd(
                    this,
                    getAdCondition(AppSession.getInstance().overNativeSlot),
                )

                reloadBottomNativeAd(false)
                return
            }

            AdHelper.instance.nativeAd?.run {
                //加载广告标识
                nativeAdShown = true
                AdHelper.instance.nativeSlot = AppSession.getInstance().overNativeSlot

                PutDataHelper.getInstance().reportEvent(
                    "ad_show",
                    AppSession.getInstance().overNativeSlot,
                    AppState.getInstance().nativeUnitId
                )

                decrementShowCounts(AppSession.getInstance().overNativeSlot)

                //信息变更
                binding.nativeAd.setNativeAd(
                    this,
                    getAdCondition(AppSession.getInstance().overNativeSlot),
                )

                reloadBottomNativeAd(true)
                return
            }

            AdHelper.instance.loadPagedNative(AppSession.getInstance().overNativeSlot)
        } else {
            binding.nativeAd.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(removeNativeAd: RemoveNativeAdEvent) {
        // INVISIBLE keeps the ad's layout space, unlike the GONE used when the slot is not
        // allowed; it only applies while this activity is the current one.
        if (removeNativeAd.remove && localClassName == PlanetApp.getInstance().currentActivityName) {
            binding.nativeAd.visibility = View.INVISIBLE
        }
    }
}
