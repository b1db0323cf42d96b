package com.valtavo.planet

import android.app.Activity
import android.content.Intent
import android.view.View
import app.dialog.ChoiceDialog
import app.state.AdPolicyHolder
import app.state.AppState
import com.valtavo.planet.activitys.HomeAct
import com.valtavo.planet.activitys.fail.FailAct
import com.valtavo.planet.activitys.map.MapAct
import com.valtavo.planet.activitys.over.OverAct
import com.valtavo.planet.activitys.report.ReportAct
import com.valtavo.planet.activitys.services.ServicesAct
import com.valtavo.planet.activitys.start.StartAct
import com.valtavo.planet.helper.PutDataHelper
import de.blinkt.openvpn.core.VPNLaunchHelper
import de.blinkt.openvpn.core.VpnStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** HomeAct's connection jobs, from StartAct's start, against the backend and VPN host stand-ins. */
@RunWith(RobolectricTestRunner::class)
class HomeConnectTest {

    private val built = ArrayList<ActivityController<*>>()
    private val policy = AdPolicyHolder.policy

    @Before
    fun reset() {
        phone()
        policy.setState(AdPolicyHolder.IDLE)
        VPNLaunchHelper.stopOpenVpn()
        VpnStatus.updateByteCount(0, 0)
        Backend.server.setVpnPort(0)
        Backend.server.setKeyLifetime(30 * 60 * 1000L)
        AppState.getInstance().lastUpdateTime = 0
    }

    @After
    fun destroy() = built.forEach { it.pause().stop().destroy() }

    /** The next activity started of that class (earlier ones of other classes are passed over). */
    private fun next(cls: Class<*>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        waitUntil {
            found = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found!!
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = next(cls)): T =
        Robolectric.buildActivity(cls, intent).also { built.add(it) }.setup().get()

    /** StartAct's start into HomeAct; without servers it is as if the splash got no list. */
    private fun home(servers: Boolean = true): HomeAct {
        val splash = open(StartAct::class.java, Intent(RuntimeEnvironment.getApplication(), StartAct::class.java))
        waitUntil(20) { splash.mBinding.contentView.visibility == View.VISIBLE }
        splash.mBinding.firstOpenView.performClick()
        if (!servers) AppState.getInstance().means = null
        return open(HomeAct::class.java)
    }

    /** Hands a finished screen's result to HomeAct, as the system does when it returns. */
    private fun back(home: HomeAct, from: Activity) =
        shadowOf(home).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    private fun connected(): OverAct {
        waitUntil { policy.isConnected }
        return open(OverAct::class.java).also { assertEquals("Connection Report", it.mBinding.title.text) }
    }

    private fun disconnected(): OverAct =
        open(OverAct::class.java).also {
            assertTrue(policy.isStandard)
            assertEquals("Disconnection Report", it.mBinding.title.text)
        }

    @Test
    fun pickConnectReportDisconnect() = ServerSocket(0).use { remote ->
        // The remote on this machine: the test sends over each connection the host opens to it.
        val links = CopyOnWriteArrayList<Socket>()
        thread(isDaemon = true) { runCatching { while (true) links.add(remote.accept()) } }
        fun send(link: Int, bytes: Int) {
            waitUntil { links.size > link }
            links[link].getOutputStream().write(ByteArray(bytes))
        }
        Backend.server.setVpnPort(remote.localPort)
        val home = home()
        home.mBinding.server.performClick()
        val services = open(ServicesAct::class.java)
        services.mBinding.list.apply { measure(0, 0); layout(0, 0, 1080, 2000) }.getChildAt(1).performClick()
        back(home, services)
        assertEquals("Japan - Tokyo", home.mBinding.name.text.toString())
        connected()
        assertEquals("DISCONNECT", home.mBinding.connect.text)

        home.mBinding.report.performClick()
        val report = open(ReportAct::class.java).mBinding!!
        assertEquals(listOf("127.0.0.2", remote.localPort.toString(), "TCP", "42"),
            listOf(report.ip, report.port, report.protocol, report.usage).map { it.text.toString() })
        send(0, 4096)
        // The host reports every 2 s; half the change is the speed.
        waitUntil { report.down.text.toString() == "2.0 KB/s" }
        assertEquals("0 B/s", report.up.text.toString())

        home.mBinding.connect.performClick()
        val over = disconnected().mBinding
        assertEquals(listOf("4.0 KB", "0 B"), listOf(over.down.text.toString(), over.up.text.toString()))
        assertTrue(over.time2.text.matches(Regex("00:00:\\d\\d")))

        // ServicesAct's disconnect question, answered yes, disconnects; this connection counts from 0.
        home.mBinding.connect.performClick()
        connected()
        home.mBinding.report.performClick()
        val second = open(ReportAct::class.java).mBinding!!
        send(1, 2048)
        waitUntil { second.down.text.toString() == "1.0 KB/s" }
        home.mBinding.server.performClick()
        open(ServicesAct::class.java).mBinding.refresh.performClick()
        (ShadowDialog.getLatestDialog() as ChoiceDialog).binding.okButton.performClick()
        assertEquals("2.0 KB", disconnected().mBinding.down.text.toString())
    }

    @Test
    fun failureRetryChooseServerAndCancel() {
        val home = home()
        Backend.server.setVpnPort(ServerSocket(0).use { it.localPort })
        home.mBinding.connect.performClick()
        assertTrue(policy.isBlocked)
        assertEquals("CANCEL", home.mBinding.connect.text)
        var fail = open(FailAct::class.java)
        assertEquals("Failure Report", fail.mBinding.failTitle.text)
        fail.mBinding.failToRetry.performClick()
        back(home, fail)
        assertTrue(policy.isBlocked)
        fail = open(FailAct::class.java)
        fail.mBinding.failToService.performClick()
        back(home, fail)
        next(ServicesAct::class.java)

        home.mBinding.connect.performClick()
        home.mBinding.connect.performClick()
        assertTrue(policy.isStandard)
        assertEquals("Cancel Report", open(FailAct::class.java).mBinding.failTitle.text)

        // An expired key is renewed and the profile asked again; keys that never hold fail it.
        Backend.server.setVpnPort(0)
        Backend.server.expireAll()
        home.mBinding.connect.performClick()
        connected()
        home.mBinding.connect.performClick()
        disconnected()
        Backend.server.setKeyLifetime(0)
        Backend.server.expireAll()
        home.mBinding.connect.performClick()
        assertEquals("Failure Report", open(FailAct::class.java).mBinding.failTitle.text)
    }

    @Test
    fun resultsShowAndConnectThePick() {
        // No server list after the splash: ServicesAct's 200 (list loaded) shows the first server.
        val home = home(servers = false)
        assertEquals("--", home.mBinding.name.text.toString())
        home.mBinding.server.performClick()
        val services = open(ServicesAct::class.java)
        services.mBinding.refresh.performClick()
        waitUntil { shadowOf(services).resultCode == 200 }
        back(home, services)
        assertEquals("United States - New York", home.mBinding.name.text.toString())

        // Connected, MapAct's pick (203) replaces the connection with one to the picked server.
        home.mBinding.connect.performClick()
        connected()
        // The list's pings came in after HomeAct saved its server: the report shows the measured one.
        waitUntil(20) { AppState.getInstance().means.all { it.ping != null } }
        home.mBinding.report.performClick()
        assertEquals("${AppState.getInstance().means[0].ping}MS",
            open(ReportAct::class.java).mBinding!!.latency.text.toString())
        home.mBinding.map.performClick()
        val map = open(MapAct::class.java)
        map.mBinding.recommend.performClick()
        back(home, map)
        assertEquals(map.mBinding.recommendService.title.text, home.mBinding.name.text)
        val over = connected().mBinding
        assertEquals(home.mBinding.name.text, over.name.text)
        val picked = AppState.getInstance().means.first { it.siteNames.en == over.name.text }
        assertEquals(picked.zoneAddress, PutDataHelper.getInstance().pointIp)
    }

    @Test
    fun policyStatesAndByteUnits() {
        val states = { listOf(policy.isConnected, policy.isEnabled, policy.isBusiness, policy.isInterstitial,
            policy.isLimited, policy.isStandard, policy.isNative, policy.isBlocked) }
        assertEquals(listOf(false, false, false, false, false, true, true, false), states())
        policy.setState(AdPolicyHolder.CONNECTING)
        assertEquals(listOf(false, false, false, false, false, false, false, true), states())
        policy.setState(AdPolicyHolder.CONNECTED)
        assertEquals(listOf(true, true, true, true, true, false, false, false), states())
        val res = RuntimeEnvironment.getApplication().resources
        assertEquals(listOf("0 B", "1023 B", "1.5 KB", "2.0 MB/s", "3.0 GB", "1024.0 TB/s"),
            listOf(policy.formatBytes(0, false, res), policy.formatBytes(1023, false, res),
                policy.formatBytes(1536, false, res), policy.formatBytes(2L shl 20, true, res),
                policy.formatBytes(3L shl 30, false, res), policy.formatBytes(1L shl 50, true, res)))
    }
}
