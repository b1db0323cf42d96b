/*
 * Robolectric test of the speed check and its result screen while the VPN is connected. The check
 * screen runs its checks and then shows a result button, which opens NetworkSpeedInfoAct. That
 * screen shows the chosen server's address and ping, the Wi-Fi name, the usage from
 * AppState.statusText, and live speeds from VpnStatus byte counts.
 */
package com.valtavo.planet

import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.view.View
import app.state.AdPolicyHolder
import app.state.AppState
import com.valtavo.planet.activitys.network.NetworkSpeedAct
import com.valtavo.planet.activitys.networkspeed.NetworkSpeedInfoAct
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWifiInfo
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class SpeedScreenTest {

    @Test
    fun speedCheckOpensTheInfoScreenWithItsResultsAndLiveSpeeds() {
        fresh()
        AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTED)
        // Shown on the info screen as 42%.
        AppState.getInstance().statusText = "42"
        choose(server("DE", "Germany - Frankfurt", "127.0.0.3", 35))
        val app = RuntimeEnvironment.getApplication()
        // No network: the connection check fails at once, without going out to the internet.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("PlanetLab")
        // The SSID set here is what the info screen shows as the Wi-Fi name.
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)

        val speed = Robolectric.buildActivity(NetworkSpeedAct::class.java).setup()
        // Away before the result shows, and back: five more seconds, and it waits for the checks (ping -c 2).
        ShadowLooper.idleMainLooper(3, SECONDS)
        speed.pause().stop()
        ShadowLooper.idleMainLooper(5, SECONDS)
        speed.restart().resume()
        ShadowLooper.idleMainLooper(5, SECONDS)
        // Three seconds shown before the stop plus five after the return, and the result is still
        // hidden.
        assertEquals(View.GONE, speed.get().mBinding.result.visibility)
        waitUntil { speed.get().mBinding.result.visibility == View.VISIBLE }
        speed.get().mBinding.result.performClick()
        val info = follow<NetworkSpeedInfoAct>(speed.get())
        speed.pause().stop().destroy()

        val b = info.get().mBinding
        // Fail is the internet check with no active network; the address and 35ms come from the
        // server saved by choose.
        assertEquals(listOf("127.0.0.3", "Fail", " 0%", "PlanetLab", "35ms", "42%"),
            listOf(b.ip, b.google, b.loss, b.wifi, b.latency, b.usage).map { it.text.toString() })

        // The VPN host's byte counts: the change of each report, read as two seconds' worth.
        VpnStatus.updateByteCount(0, 0)
        VpnStatus.updateByteCount(8192, 2048)
        ShadowLooper.idleMainLooper()
        // 8192 bytes down over two seconds is 4096 B/s, or 4.0 KB/s; the 2048 bytes up give 1.0
        // KB/s the same way.
        assertEquals("4.0 KB/s", b.down.text.toString())
        assertEquals("1.0 KB/s", b.up.text.toString())
        info.pause().stop().destroy()
    }
}
