/*
 * Robolectric tests of the report shown after connecting or disconnecting. OverAct.start is given
 * the address and either a connect time or a session's time and totals, and the tests read the
 * texts it shows. After a connection it listens to VpnStatus byte counts for live speeds while the
 * state is CONNECTED, and it must drop that listener when destroyed, whatever the state is by
 * then.
 */
package com.valtavo.planet

import android.view.View
import app.state.AdPolicyHolder
import com.valtavo.planet.activitys.over.OverAct
import de.blinkt.openvpn.core.VpnStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OverScreenTest {

    /**
     * The report's texts in one fixed order, so a single list comparison checks them all.
     */
    private fun texts(over: OverAct) = over.mBinding.run {
        listOf(title, desc, name, ip, downTip, down, upTip, up).map { it.text.toString() }
    }

    @Test
    fun connectionReportCountsLiveSpeedsAndRatesTheConnectTime() {
        fresh()
        AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTED)
        choose(server("DE", "Germany - Frankfurt", "127.0.0.3", 350))
        val home = host()
        // Twelve seconds is over the ten that count as Great, so the text says Good.
        OverAct.start(home, "127.0.0.3", connectTime = 12)
        val over = follow<OverAct>(home)
        VpnStatus.updateByteCount(0, 0)
        // The change between the two reports is 8192 bytes down and 2048 up; read as two seconds'
        // worth, 8192 / 2 / 1024 gives 4.0 KB/s and 2048 / 2 / 1024 gives 1.0 KB/s.
        VpnStatus.updateByteCount(8192, 2048)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Connection Report", "Good. It took you 12 seconds to get through", "Germany - Frankfurt",
            "127.0.0.3", "Download", "4.0 KB/s", "Upload", "1.0 KB/s"), texts(over.get()))
        assertEquals(View.VISIBLE, over.get().mBinding.time.visibility)
        // The chosen server's ping of 350 lies between 200 and 500, the second signal tier.
        assertEquals(R.drawable.ic_service_def_tip2, shownRes(over.get().mBinding.tip))
        over.pause().stop().destroy()

        // Ten seconds or less is "Great"; an empty address shows the server's.
        OverAct.start(home, "", connectTime = 10)
        val fast = follow<OverAct>(home)
        assertEquals("Great, it only took 10 seconds to link successfully!", fast.get().mBinding.desc.text.toString())
        assertEquals("127.0.0.3", fast.get().mBinding.ip.text.toString())
        // The connection drops before the screen goes: it stops listening all the same.
        AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
        fast.pause().stop().destroy()
        // The listener list is a private static field of VpnStatus, so it is read by reflection
        // with null as the receiver.
        val listeners = VpnStatus::class.java.getDeclaredField("byteCountListeners").apply { isAccessible = true }
        assertFalse((listeners.get(null) as List<*>).contains(fast.get().vpnStatusListener))
    }

    @Test
    fun disconnectionReportShowsTheSessionsTotals() {
        fresh()
        choose(server("DE", "Germany - Frankfurt", "127.0.0.3", 350))
        val home = host()
        // The third argument is the session time, shown in time2; the totals are shown exactly as
        // given.
        OverAct.start(home, "127.0.0.3", "00:10:05", upTime = "1.0 MB", downTime = "3.0 MB")
        val over = follow<OverAct>(home)
        assertEquals(listOf("Disconnection Report", "Disconnect successfully!", "Germany - Frankfurt", "127.0.0.3",
            "Data Download", "3.0 MB", "Data Upload", "1.0 MB"), texts(over.get()))
        assertEquals("00:10:05", over.get().mBinding.time2.text.toString())
        assertEquals(View.GONE, over.get().mBinding.time.visibility)
        over.pause().stop().destroy()
    }
}
