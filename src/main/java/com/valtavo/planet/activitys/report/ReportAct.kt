/*
 * Shows a report on the current VPN session: the server's flag, name, latency, address, protocol
 * and port, the elapsed time, live traffic, this device's IPv4 and link-local IPv6 addresses, and
 * a native ad slot. initViews registers the activity with EventBus and a VpnStatus byte-count
 * listener, which feeds onTrafficUpdate; onDestroy removes both and stops the chronometer, so the
 * two methods must stay paired. Server details come from a JSON entry in prefs parsed into Mean,
 * and from PutDataHelper. Leaving through the close button, the title or Back finishes the screen
 * and then tries an interstitial ad. A native ad is tried at start-up and again on an
 * AddNativeAdEvent while none has been placed.
 */
package com.valtavo.planet.activitys.report

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Chronometer
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.gson.Gson
import com.valtavo.planet.R
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.data.AddNativeAdEvent
import com.valtavo.planet.data.Mean
import com.valtavo.planet.helper.AdHelper
import com.valtavo.planet.helper.PutDataHelper
import app.binding.ReportBinding
import de.blinkt.openvpn.core.VpnStatus
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.state.AdPolicyHolder
import app.state.AppState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.base.PlainView
import ui.base.PlainPresenter
import session.AppSession
import mvp.BaseView

class ReportAct : BaseAct<ReportBinding?, Any?, PlainView?>(), BaseView, View.OnClickListener {
    companion object {
        fun start(act: Activity) {
            act.startActivity(Intent(act, ReportAct::class.java))
        }
    }

    /**
     * The listener drops the first two values VpnStatus reports and forwards only the two deltas;
     * the zeros fill parameters that onTrafficUpdate ignores.
     */
    private val status = VpnStatus.ByteCountListener { _, _, diffIn, diffOut ->
        onTrafficUpdate(this@ReportAct, 0, 0, diffIn, diffOut)
    }

    /**
     * Set to true once a native ad is placed and never cleared in this class, so onMessageEvent
     * places at most one ad per screen after a successful showNativeAd.
     */
    private var adShowing = false

    /**
     * The elapsed millis are formatted as a clock time in UTC, so the epoch offset adds nothing:
     * 3,725,000 ms becomes "01:02:05".
     */
    private fun updateElapsedTime(activity: ReportAct, chronometer: Chronometer) {
        val elapsedMillis = SystemClock.elapsedRealtime() - chronometer.base
        val timeFormatter: DateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        timeFormatter.timeZone = TimeZone.getTimeZone("UTC")
        activity.binding!!.time.text = timeFormatter.format(Date(elapsedMillis))
    }

    private fun onTrafficUpdate(
        activity: ReportAct,
        @Suppress("UNUSED_PARAMETER") ignoredArg0: Long,
        @Suppress("UNUSED_PARAMETER") ignoredArg1: Long,
        diffIn: Long,
        diffOut: Long,
    ) {
        val holder = AdPolicyHolder.policy
        // The byte deltas are halved before being formatted for display
        val down = holder.formatBytes(diffIn / 2, true, activity.resources)
        val up = holder.formatBytes(diffOut / 2, true, activity.resources)

        // The text is built on the calling thread but the views are set on the main dispatcher;
        // lifecycleScope also drops pending updates once the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            activity.binding!!.down.text = down
            activity.binding!!.up.text = up
        }
    }

    override fun initViews() {
        EventBus.getDefault().register(this)
        VpnStatus.addByteCountListener(status)

        showNativeAd()

        // Gson returns null for a missing entry, so every use of mean below is guarded or falls
        // back to "--".
        val nodeJson = prefs.getString("defService")
        val mean = Gson().fromJson(nodeJson, Mean::class.java)

        if (mean != null) {
            val flagId = AppState.getInstance().getFlagResId(mean.casualEnTitle)
            com.bumptech.glide.Glide.with(this)
                .load(flagId)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .into(binding!!.icon)
            val siteNames = mean.siteNames
            // The English site name wins; casualEnTitle, also used to pick the flag, is the
            // fallback.
            val displayName = siteNames?.en ?: mean.casualEnTitle
            binding!!.name.text = displayName
            // A ping of 45 shows as "45MS".
            binding!!.latency.text = mean.ping.toString() + "MS"
        }

        val putInstance = PutDataHelper.getInstance()
        // Precedence is pointIp when non-empty, then the server's zoneAddress, then "--" when both
        // are missing.
        val serverIp = if (!TextUtils.isEmpty(putInstance.pointIp)) {
            putInstance.pointIp
        } else {
            if (mean != null) mean.zoneAddress ?: "--" else "--"
        }
        binding!!.ip.text = serverIp

        val lastUpdateTime = AppState.getInstance().lastUpdateTime
        // The chronometer measures against elapsedRealtime, so lastUpdateTime must use that clock;
        // a zero means no recorded start, and counting begins at 00:00:00 now.
        binding!!.time.base = if (lastUpdateTime != 0L) lastUpdateTime else SystemClock.elapsedRealtime()
        binding!!.time.start()

        binding!!.protocol.text = putInstance.protocol
        binding!!.port.text = putInstance.serverPort

        showIpAddresses()

        // The status text is shown only when the ad policy is enabled; otherwise the field reads
        // "--".
        if (AdPolicyHolder.policy.isEnabled()) {
            binding!!.usage.text = AppState.getInstance().statusText
        } else {
            binding!!.usage.text = "--"
        }

        binding!!.close.setOnClickListener(this)
        binding!!.title.setOnClickListener(this)
        binding!!.v4.setOnClickListener(this)
        binding!!.v6.setOnClickListener(this)

        // Each tick replaces the chronometer's own text with the HH:mm:ss form from
        // updateElapsedTime.
        binding!!.time.setOnChronometerTickListener { chronometer ->
            updateElapsedTime(this@ReportAct, chronometer)
        }
    }

    /**
     * After a direct ad is used it is cleared and a paged ad is loaded only if none is cached;
     * after a paged ad is used it is cleared and another is always requested. Both paths load
     * paged ads, never direct ones.
     */
    fun refreshAd(nativeAdUsed: Boolean) {
        if (nativeAdUsed) {
            AdHelper.getInstance().nativeAd = null
            if (AdHelper.getInstance().pagedNativeAd == null) {
                AdHelper.getInstance().loadPagedNative(AppSession.getInstance().nativeSlotId)
            }
        } else {
            AdHelper.getInstance().pagedNativeAd = null
            AdHelper.getInstance().loadPagedNative(AppSession.getInstance().nativeSlotId)
        }
    }

    override fun createPresenter(): PlainView {
        return PlainPresenter()
    }

    override fun createBinding(): ReportBinding {
        return ReportBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Walks every interface and address, skipping loopback; any exception ends the scan and keeps
     * whatever was found so far, "--" by default.
     */
    fun showIpAddresses() {
        var ipv4 = "--"
        var ipv6 = "--"

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val addresses = interfaces.nextElement().inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        if (sAddr != null) {
                            // Only "fe80:" addresses go to ipv6 and only IPv4 addresses to ipv4; the
                            // last one of each enumerated is shown.
                            if (sAddr.contains("fe80:")) {
                                // Link-local address: drop the scope suffix after '%'
                                val percentIndex = sAddr.indexOf("%")
                                // With no '%' in the address, indexOf gives -1 and substring
                                // throws, so the catch below ends the scan.
                                sAddr.substring(0, percentIndex).also { ipv6 = it }
                            } else if (addr is Inet4Address) {
                                ipv4 = sAddr
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // These fields are filled once, in initViews; they are not refreshed while the screen
        // stays open.
        binding!!.v4.text = ipv4
        binding!!.v6.text = ipv6
    }

    override fun onClick(v: View?) {
        // A toast shows for "--" too, since only an empty text suppresses it.
        if (v == null) return
        when (v.id) {
            R.id.reportV4 -> {
                if (!TextUtils.isEmpty(binding!!.v4.text.toString())) {
                    Toast.makeText(this, "IPV4:" + binding!!.v4.text, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.reportV6 -> {
                if (!TextUtils.isEmpty(binding!!.v6.text.toString())) {
                    Toast.makeText(this, "IPV6:" + binding!!.v6.text, Toast.LENGTH_SHORT).show()
                }
            }
            // The interstitial is shown after finish(), using this activity as the host.
            R.id.reportClose, R.id.reportTitle -> {
                finish()
                showInterstitialAd()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the chronometer and removing both registrations mirrors initViews; skipping the
        // removals would leave this destroyed activity referenced by EventBus and VpnStatus.
        binding!!.time.stop()
        EventBus.getDefault().unregister(this)
        VpnStatus.removeByteCountListener(status)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed on key down only.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Same path as the close button: finish, then try an interstitial.
            finish()
            showInterstitialAd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(addNativeAd: AddNativeAdEvent) {
        // A native ad is added only when the event asks for one, none is showing yet, and this
        // activity's name matches the one PlanetApp reports as current.
        if (addNativeAd.add && !adShowing) {
            if (this.localClassName == PlanetApp.getInstance().currentActivityName) {
                showNativeAd()
            }
        }
    }

    /**
     * An already-loaded interstitial is preferred and recorded in secondInterstitialSlot;
     * otherwise the regular one is used and recorded in interstitialSlot. Either way the show flag
     * is cleared and the slot's count decremented before show. With neither ready, a load is
     * started only if the ad policy is enabled, and nothing is shown now.
     */
    fun showInterstitialAd() {
        val slotId = AppSession.getInstance().interstitialSlotId
        if (isAdAllowed(slotId)) {
            var interstitialAd: InterstitialAd? = AdHelper.getInstance().loadedInterstitial
            if (interstitialAd != null) {
                AdHelper.getInstance().showInterstitialFlag = false
                decrementShowCounts(AppSession.getInstance().interstitialSlotId)
                AdHelper.getInstance().secondInterstitialSlot = AppSession.getInstance().interstitialSlotId
                interstitialAd.show(this)
                return
            }
            interstitialAd = AdHelper.getInstance().interstitialAd
            if (interstitialAd != null) {
                AdHelper.getInstance().showInterstitialFlag = false
                decrementShowCounts(AppSession.getInstance().interstitialSlotId)
                AdHelper.getInstance().interstitialSlot = AppSession.getInstance().interstitialSlotId
                interstitialAd.show(this)
            } else if (AdPolicyHolder.policy.isEnabled()) {
                AdHelper.getInstance().loadInterstitial(AppSession.getInstance().interstitialSlotId)
            }
        }
    }

    /**
     * A paged ad is preferred over the direct ad. The ad_show event carries pagedNativeUnitId for
     * the paged ad and nativeUnitId for the direct one. After either is placed, refreshAd replaces
     * the one just used.
     */
    fun showNativeAd() {
        val slotId = AppSession.getInstance().nativeSlotId
        // When the slot is not allowed, the ad container is hidden and nothing is loaded.
        if (isAdAllowed(slotId)) {
            binding!!.nativeAd.visibility = View.VISIBLE
            val pagedAd = AdHelper.getInstance().pagedNativeAd
            if (pagedAd != null) {
                adShowing = true
                AdHelper.getInstance().pagedNativeSlot = AppSession.getInstance().nativeSlotId
                PutDataHelper.getInstance().reportEvent(
                    "ad_show",
                    AppSession.getInstance().nativeSlotId,
                    AppState.getInstance().pagedNativeUnitId
                )
                // The count is decremented before the view receives the ad, in the same order as
                // the direct-ad branch.
                decrementShowCounts(AppSession.getInstance().nativeSlotId)
                val condition = getAdCondition(AppSession.getInstance().nativeSlotId)
                binding!!.nativeAd.setNativeAd(pagedAd, condition)
                refreshAd(false)
            } else {
                val directAd = AdHelper.getInstance().nativeAd
                if (directAd != null) {
                    adShowing = true
                    AdHelper.getInstance().nativeSlot = AppSession.getInstance().nativeSlotId
                    PutDataHelper.getInstance().reportEvent(
                        "ad_show",
                        AppSession.getInstance().nativeSlotId,
                        AppState.getInstance().nativeUnitId
                    )
                    decrementShowCounts(AppSession.getInstance().nativeSlotId)
                    val condition = getAdCondition(AppSession.getInstance().nativeSlotId)
                    binding!!.nativeAd.setNativeAd(directAd, condition)
                    refreshAd(true)
                } else {
                    // With neither ad cached, only a paged ad is requested and nothing is shown;
                    // adShowing stays false, so a later AddNativeAdEvent can still place one.
                    AdHelper.getInstance().loadPagedNative(AppSession.getInstance().nativeSlotId)
                }
            }
        } else {
            binding!!.nativeAd.visibility = View.GONE
        }
    }
}
