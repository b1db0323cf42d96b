/*
 * Robolectric test of the connection report screen. The host address, port and protocol come from
 * PutDataHelper, the usage from AppState.statusText and the connected time from
 * AppState.lastUpdateTime measured against the elapsed-realtime clock. The speeds come from
 * VpnStatus byte counts. A second opening checks what is shown when the host address is empty and
 * the VPN is not connected.
 */
package com.valtavo.planet

import android.os.SystemClock
import app.state.AdPolicyHolder
import app.state.AppState
import com.valtavo.planet.activitys.report.ReportAct
import com.valtavo.planet.helper.PutDataHelper
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class ReportScreenTest {

    private fun open() = host().let { ReportAct.start(it); follow<ReportAct>(it) }

    @Test
    fun reportShowsTheConnectionItsTimeAndLiveSpeeds() {
        fresh()
        AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTED)
        PutDataHelper.getInstance().apply { pointIp = "127.0.0.5"; serverPort = "8765"; protocol = "TCP" }
        AppState.getInstance().statusText = "63"
        // Connected an hour, two minutes and five seconds ago.
        AppState.getInstance().lastUpdateTime = SystemClock.elapsedRealtime() - 3_725_000
        choose(server("GB", "United Kingdom - London", "127.0.0.5", 12))
        val report = open()
        val b = report.get().mBinding!!
        // Advancing the looper by a second lets the screen's clock tick and show the connected
        // time.
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals(listOf("United Kingdom - London", "12MS", "127.0.0.5", "8765", "TCP", "63"),
            listOf(b.name, b.latency, b.ip, b.port, b.protocol, b.usage).map { it.text.toString() })
        // 3,725,000 ms is 3725 s, or 1 h 2 min 5 s; only seven characters are compared because the
        // idled second may have moved the last digit on.
        assertEquals("01:02:0", b.time.text.toString().substring(0, 7))

        b.v4.performClick()
        assertEquals("IPV4:" + b.v4.text, ShadowToast.getTextOfLatestToast())
        b.v6.performClick()
        assertEquals("IPV6:" + b.v6.text, ShadowToast.getTextOfLatestToast())

        VpnStatus.updateByteCount(0, 0)
        // 3 MiB down and 4 KiB up since the last report, halved as two seconds' worth: 1.5 MB/s
        // and 2.0 KB/s.
        VpnStatus.updateByteCount(3 * 1024 * 1024, 4096)
        ShadowLooper.idleMainLooper()
        assertEquals("1.5 MB/s", b.down.text.toString())
        assertEquals("2.0 KB/s", b.up.text.toString())
        report.pause().stop().destroy()

        // Without the host's address the chosen server's is shown; while not connected, no usage.
        AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
        PutDataHelper.getInstance().pointIp = ""
        val idle = open()
        assertEquals("127.0.0.5", idle.get().mBinding!!.ip.text.toString())
        assertEquals("--", idle.get().mBinding!!.usage.text.toString())
        idle.pause().stop().destroy()
    }
}
