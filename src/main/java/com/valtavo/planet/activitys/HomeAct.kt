/*
 * Runs the main screen: it shows the chosen server, opens the other screens and drives one VPN
 * connection attempt at a time. A connect asks the presenter for the server's profile, parses it,
 * records its remote for the report screens and launches it. The host's state reports then move
 * the shared AdPolicyHolder state from connecting to connected, or back to idle. Stale answers are
 * dropped by an attempt counter and by comparing profile uuids. The chosen server is kept as JSON
 * under defService, and the listeners registered in initViews are removed in onDestroy.
 */
package com.valtavo.planet.activitys

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import app.binding.HomeBinding
import app.callback.DataCallback
import app.callback.IntegerCallback
import app.state.AdPolicyHolder
import app.state.AppState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.valtavo.planet.R
import com.valtavo.planet.activitys.fail.FailAct
import com.valtavo.planet.activitys.map.MapAct
import com.valtavo.planet.activitys.network.NetworkSpeedAct
import com.valtavo.planet.activitys.over.OverAct
import com.valtavo.planet.activitys.report.ReportAct
import com.valtavo.planet.activitys.services.ServicesAct
import com.valtavo.planet.activitys.setting.SetAct
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.config.ShowTimeRecorder
import com.valtavo.planet.data.Data
import com.valtavo.planet.data.Mean
import com.valtavo.planet.data.ServiceStopEvent
import com.valtavo.planet.helper.PutDataHelper
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import home.HomeContract
import home.HomePresenter
import home.HomeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Main screen: the chosen server, the connect button, and the way to every other screen. It keeps
 * the VPN connection state in AdPolicyHolder for the other screens to read.
 */
class HomeAct : BaseAct<HomeBinding, HomeView, HomeContract>(), HomeView, View.OnClickListener,
    IntegerCallback, DataCallback, VpnStatus.StateListener {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeAct::class.java))
        }
    }

    /**
     * The chosen server; when it is null, connect opens the server list instead of connecting.
     */
    private var service: Mean? = null
    /**
     * elapsedRealtime taken when connect starts; LEVEL_CONNECTED turns the difference into whole
     * seconds for OverAct.
     */
    private var connectStart = 0L
    /**
     * Profile requests repeated after a renewed token in the current attempt; connect resets it.
     */
    private var tokenRetries = 0
    /** Counts connects: the answers to an earlier one (cancelled or replaced) are dropped. */
    private var attempts = 0
    /** The profile this screen started and the one the host reports on: older reports don't count. */
    private var startedUuid: String? = null
    private var hostUuid: String? = null
    /**
     * Latest totals from the byte-count listener, used to format the up and down figures on
     * disconnect.
     */
    private var totalIn = 0L
    private var totalOut = 0L
    /**
     * Assigns rather than adds, so each report replaces the last totals; it is registered in
     * initViews and removed in onDestroy.
     */
    private val byteCount = VpnStatus.ByteCountListener { inBytes, out, _, _ ->
        totalIn = inBytes
        totalOut = out
    }

    override fun createBinding(): HomeBinding = HomeBinding.inflate(LayoutInflater.from(this))

    override fun createPresenter(): HomeContract = HomePresenter()

    override fun initViews() {
        // StartAct's lifecycle ends with the splash; reports made from here on need a live owner.
        PutDataHelper.getInstance().lifecycleOwner = this
        // Each of these three registrations is undone in onDestroy.
        EventBus.getDefault().register(this)
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(byteCount)
        // When nothing is saved under defService, the first server in the shared list is used; if
        // the list is null or empty, service stays null.
        service = Gson().fromJson(sp.getString("defService"), Mean::class.java)
            ?: AppState.getInstance().means?.firstOrNull()
        showService()
        // The splash has just fetched the server list: BaseAct's 30-minute refresh counts from here.
        if (!AppState.getInstance().means.isNullOrEmpty()) ShowTimeRecorder().onToggle(true)
        mBinding.server.setOnClickListener(this)
        mBinding.connect.setOnClickListener(this)
        mBinding.map.setOnClickListener(this)
        mBinding.speed.setOnClickListener(this)
        mBinding.setting.setOnClickListener(this)
        mBinding.report.setOnClickListener(this)
        showState()
    }

    private fun showService() {
        // Writes the server back under defService each time it is shown, so a fallback choice is
        // saved too.
        val mean = service ?: return
        sp.put("defService", Gson().toJson(mean))
        // The flag is looked up by casualEnTitle and cropped to a circle; the label prefers the
        // English site name.
        Glide.with(this).load(AppState.getInstance().getFlagResId(mean.casualEnTitle))
            .apply(RequestOptions.circleCropTransform()).into(mBinding.flag)
        mBinding.name.text = mean.siteNames?.en ?: mean.casualEnTitle
    }

    /** The saved chosen server takes the ping that the list now holds for it (the splash pings after saving). */
    private fun savePing() {
        val mean = service ?: return
        // If the list no longer holds this id, or holds no ping for it, the saved entry is left
        // unchanged.
        mean.ping = AppState.getInstance().means?.firstOrNull { it.id == mean.id }?.ping ?: return
        sp.put("defService", Gson().toJson(mean))
    }

    private fun showState() {
        val policy = AdPolicyHolder.policy
        // The state is read fresh from AdPolicyHolder each time, with connected tested first and
        // isBlocked shown as connecting, so the labels follow changes made by any screen.
        mBinding.state.text = when {
            policy.isConnected() -> "Connected"
            policy.isBlocked() -> "Connecting..."
            else -> "Disconnected"
        }
        mBinding.connect.text = when {
            policy.isConnected() -> "DISCONNECT"
            policy.isBlocked() -> "CANCEL"
            else -> "CONNECT"
        }
        // The report button is shown only while connected, and onClick checks the connection again
        // before opening the report.
        mBinding.report.visibility = if (policy.isConnected()) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        // Runs before every click, so the server saved under defService carries its latest ping
        // before any screen opens.
        savePing()
        when (v.id) {
            R.id.homeServer -> ServicesAct.start(this)
            R.id.homeMap -> MapAct.start(this)
            R.id.homeSpeed -> startActivity(Intent(this, NetworkSpeedAct::class.java))
            R.id.homeSetting -> SetAct.start(this)
            R.id.homeReport -> if (AdPolicyHolder.policy.isConnected()) ReportAct.start(this)
            // The same button disconnects, cancels a pending connect or connects, matching the
            // label that showState gave it.
            R.id.homeConnect -> when {
                AdPolicyHolder.policy.isConnected() -> disconnect()
                AdPolicyHolder.policy.isBlocked() -> stopConnecting(false)
                else -> connect()
            }
        }
    }

    /** Fetches the chosen server's VPN profile; the answer arrives in callBack. */
    private fun connect() {
        // With no server chosen, the server list opens and the state is left unchanged.
        val mean = service ?: return ServicesAct.start(this)
        AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTING)
        connectStart = SystemClock.elapsedRealtime()
        tokenRetries = 0
        // Raising attempts makes every answer to an earlier askProfile fail its attempt check;
        // startedUuid is cleared so that an earlier profile's uuid no longer matches it.
        attempts++
        startedUuid = null
        // Until the new profile names its remote, the reports show the chosen server's address.
        PutDataHelper.getInstance().pointIp = ""
        showState()
        askProfile(mean)
    }

    /** Asks for the server's profile; its answers count only while no later connect has begun. */
    private fun askProfile(mean: Mean) {
        // Captured per request: a token retry calls askProfile again with the same attempts value,
        // so its answers still count, while a new connect raises attempts and silences them.
        val attempt = attempts
        val answers = object : IntegerCallback, DataCallback {
            override fun callBack(isSuccess: Boolean, profile: Data?, msg: String?) {
                if (attempt == attempts) this@HomeAct.callBack(isSuccess, profile, msg)
            }

            override fun onTokenFailed(mode: Int?) {
                if (attempt == attempts) this@HomeAct.onTokenFailed(mode)
            }

            override fun onTokenRenewed(mode: Int?) {
                if (attempt == attempts) this@HomeAct.onTokenRenewed(mode)
            }
        }
        // One object serves as both the token listener and the result listener, so both paths pass
        // through the attempt filter.
        presenter?.getProfile(mean.id, answers, answers)
    }

    override fun callBack(isSuccess: Boolean, profile: Data?, msg: String?) {
        // Answers that arrive after a cancel or a disconnect find the state no longer blocked and
        // are ignored.
        if (!AdPolicyHolder.policy.isBlocked()) return
        if (!isSuccess || profile == null) return stopConnecting(true)
        val vpnProfile = try {
            // polishUp holds the profile text; any error while parsing or converting it ends the
            // attempt as a failure.
            ConfigParser().apply { parseConfig(StringReader(profile.polishUp)) }.convertProfile()
        } catch (e: Exception) {
            return stopConnecting(true)
        }
        // Only the profile's first remote is recorded; pointIp then names it for the OverAct and
        // FailAct screens.
        val connection = vpnProfile.mConnections[0]
        val helper = PutDataHelper.getInstance()
        helper.pointIp = connection.mServerName
        helper.serverPort = connection.mServerPort
        helper.protocol = if (connection.mUseUdp) "UDP" else "TCP"
        AppState.getInstance().statusText = profile.usage
        // Recorded before the launch, so the host's reports for this profile pass the uuid check
        // in updateState.
        startedUuid = vpnProfile.uuidString
        VPNLaunchHelper.startOpenVpn(vpnProfile, this)
    }

    override fun updateState(state: String?, logmessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        // Reports are handled on the UI thread, so the state, hostUuid and the views are all
        // changed from that one thread.
        runOnUiThread {
            // Reports count only while connecting and only while the host's current profile is the
            // one this attempt started; once connected, a later LEVEL_NOTCONNECTED never reaches
            // stopConnecting.
            if (!AdPolicyHolder.policy.isBlocked() || hostUuid != startedUuid) return@runOnUiThread
            when (level) {
                ConnectionStatus.LEVEL_CONNECTED -> {
                    AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTED)
                    val now = SystemClock.elapsedRealtime()
                    // disconnect measures the session length from this time.
                    AppState.getInstance().lastUpdateTime = now
                    showState()
                    // The division truncates: a connect that took 4500 ms is shown as 4 seconds.
                    OverAct.start(this, PutDataHelper.getInstance().pointIp, connectTime = (now - connectStart) / 1000)
                }
                ConnectionStatus.LEVEL_NOTCONNECTED, ConnectionStatus.LEVEL_AUTH_FAILED -> stopConnecting(true)
                else -> {}
            }
        }
    }

    override fun setConnectedVPN(uuid: String?) {
        // Also set on the UI thread, so the change is ordered with the updateState blocks posted
        // there.
        runOnUiThread { hostUuid = uuid }
    }

    /** A failure opens the failure report, a cancel the cancel report. */
    private fun stopConnecting(failed: Boolean) {
        // The state goes idle before the VPN is stopped, so the reports that the stop produces are
        // ignored by updateState and callBack.
        AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
        VPNLaunchHelper.stopOpenVpn()
        showState()
        // pointIp holds the profile's remote only if callBack got as far as parsing one in this
        // attempt.
        FailAct.start(this, failed, PutDataHelper.getInstance().pointIp)
    }

    private fun disconnect() {
        // Guarded because the stop event can arrive when no connection is up.
        if (!AdPolicyHolder.policy.isConnected()) return
        // Milliseconds since LEVEL_CONNECTED, printed as a UTC time of day to give a duration:
        // 3723000 ms shows as 01:02:03, and anything past 24 hours wraps, so 25 hours shows as
        // 01:00:00.
        val elapsed = SystemClock.elapsedRealtime() - AppState.getInstance().lastUpdateTime
        val format = SimpleDateFormat("HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        val up = AdPolicyHolder.policy.formatBytes(totalOut, false, resources)
        val down = AdPolicyHolder.policy.formatBytes(totalIn, false, resources)
        AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
        VPNLaunchHelper.stopOpenVpn()
        // Cleared so the next session does not start from an old time.
        AppState.getInstance().lastUpdateTime = 0
        showState()
        OverAct.start(this, PutDataHelper.getInstance().pointIp, format.format(Date(elapsed)), upTime = up, downTime = down)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ServiceStopEvent) {
        if (event.stop) disconnect()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matched on resultCode alone: 200 fills in a server only when none is chosen, 201 and 203
        // pick the server passed back, 205 opens the server list, and 206 connects to the current
        // server.
        when (resultCode) {
            200 -> if (service == null) {
                service = AppState.getInstance().means?.firstOrNull()
                showService()
            }
            // A missing extra, or one that is not a Mean, becomes null, and pick then does
            // nothing.
            201 -> pick(data?.getSerializableExtra("resultDataServices") as? Mean)
            203 -> pick(data?.getSerializableExtra("resultDataMap") as? Mean)
            205 -> ServicesAct.start(this)
            206 -> connect()
        }
    }

    /** The picked server becomes the chosen one and is connected to, replacing a live connection. */
    private fun pick(mean: Mean?) {
        service = mean ?: return
        showService()
        // Unless the policy is standard, a live or pending connection goes idle and the VPN stops
        // before connect starts a new attempt.
        if (!AdPolicyHolder.policy.isStandard) {
            AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
            VPNLaunchHelper.stopOpenVpn()
        }
        connect()
    }

    override fun onTokenFailed(mode: Int?) {
        // The token for the profile call could not be renewed.
        if (mode == 6 && AdPolicyHolder.policy.isBlocked()) stopConnecting(true)
    }

    override fun onTokenRenewed(mode: Int?) {
        // A token renewed for the profile call: ask again, twice at most, as the other screens do.
        if (mode != 6 || !AdPolicyHolder.policy.isBlocked()) return
        // Prefix increment: the first two renewals ask again (tokenRetries 1 and 2), and the third
        // ends the attempt as a failure.
        if (++tokenRetries < 3) service?.let { askProfile(it) } else stopConnecting(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once these are removed, no later bus event, state report or byte count reaches this
        // activity.
        EventBus.getDefault().unregister(this)
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(byteCount)
    }
}
