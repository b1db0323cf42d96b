/*
 * Robolectric tests of the server list screen. A refresh fetches the servers from the local
 * backend into AppState.means and pings each address, and the list shows names, pings and signal
 * icons. Picking a row finishes the screen with result 201 and that server. While connected, a
 * refresh first asks in a dialog and, on Yes, posts ServiceStopEvent(true) on EventBus before
 * fetching.
 */
package com.valtavo.planet

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.dialog.ChoiceDialog
import app.state.AdPolicyHolder
import app.state.AppState
import com.valtavo.planet.activitys.services.ServicesAct
import com.valtavo.planet.data.ServiceStopEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ServicesScreenTest {

    private fun open() = Robolectric.buildActivity(
        ServicesAct::class.java, Intent(RuntimeEnvironment.getApplication(), ServicesAct::class.java)
    ).setup()

    private fun ServicesAct.row(i: Int) = mBinding.list.getChildAt(i)
    private fun ServicesAct.rowText(i: Int, id: Int) = row(i).findViewById<TextView>(id)!!.text.toString()

    @Test
    fun refreshListsThePingedServersAndAPickReturns201() {
        fresh()
        val controller = open()
        val screen = controller.get()
        // fresh left means null, so the list starts empty.
        assertEquals(0, screen.mBinding.list.adapter!!.itemCount)
        // An expired key: the fetch renews it (onTokenRenewed(3)) and asks again.
        Backend.server.expireAll()
        screen.mBinding.refresh.performClick()
        // Each server's 127.0.0.x address is pinged with ping -c 2, one after another.
        val means = { AppState.getInstance().means }
        // Forty seconds, because the six servers are pinged in turn; the loop also waits until
        // every row shows its server's ping, since rows can bind before the pings arrive.
        waitUntil(40) {
            screen.mBinding.list.childCount == 6 &&
                (0 until 6).all { means()[it].ping != null && screen.rowText(it, R.id.meanPing) == "${means()[it].ping}ms" }
        }
        // By the time the list is filled, the screen has set result 200.
        assertEquals(200, shadowOf(screen).resultCode)
        assertEquals("United States - New York", screen.rowText(0, R.id.meanName))
        println("pings: " + means().map { it.ping })
        // Loopback addresses answer quickly, so every ping is below 50 ms.
        assertTrue(means().all { it.ping!! < 50 })

        // The signal tiers: below 200, 500, 800, 1000, then the rest (a missing ping counts 1001).
        val pings = listOf(199, 200, 799, 999, 1000, null)
        // Worked through the tiers: 199 gives tip1, 200 tip2, 799 tip3 and 999 tip4, while 1000
        // and the missing ping, shown as 1001ms, both give tip5.
        AppState.getInstance().means.forEachIndexed { i, m -> m.ping = pings[i] }
        // The pings were changed in place in the same list, so the adapter has to be told to bind
        // again.
        screen.mBinding.list.adapter!!.notifyDataSetChanged()
        waitUntil { screen.rowText(5, R.id.meanPing) == "1001ms" }
        val tips = listOf(R.drawable.ic_service_def_tip1, R.drawable.ic_service_def_tip2, R.drawable.ic_service_def_tip3,
            R.drawable.ic_service_def_tip4, R.drawable.ic_service_def_tip5, R.drawable.ic_service_def_tip5)
        for (i in 0 until 6) assertEquals(tips[i], shownRes(screen.row(i).findViewById<ImageView>(R.id.meanTip)!!))

        // A row click returns that Mean under resultDataServices with code 201 and finishes the
        // screen.
        screen.row(2).performClick()
        assertEquals(201, shadowOf(screen).resultCode)
        assertEquals(AppState.getInstance().means[2], shadowOf(screen).resultIntent.getSerializableExtra("resultDataServices"))
        assertTrue(screen.isFinishing)
        controller.destroy()
    }

    class StopEvents {
        val seen = ArrayList<ServiceStopEvent>()
        @Subscribe fun on(event: ServiceStopEvent) { seen.add(event) }
    }

    @Test
    fun refreshWhileConnectedAsksToDisconnectFirst() {
        fresh()
        AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTED)
        val stops = StopEvents()
        EventBus.getDefault().register(stops)
        // The default EventBus is shared by the whole JVM, so the subscriber is removed in finally
        // even when an assertion fails.
        try {
            val controller = open()
            val screen = controller.get()
            screen.mBinding.refresh.performClick()
            val no = ShadowDialog.getLatestDialog() as ChoiceDialog
            assertEquals("Disconnect services and speed up nodes", no.binding.messageText.text.toString())
            assertEquals("No", no.binding.cancelButton.text.toString())
            // No closes the dialog and posts no stop event.
            no.binding.cancelButton.performClick()
            assertTrue(!no.isShowing && stops.seen.isEmpty())

            screen.mBinding.refresh.performClick()
            val yes = ShadowDialog.getLatestDialog() as ChoiceDialog
            assertEquals("Yes", yes.binding.okButton.text.toString())
            // Yes posts exactly one stop event, and the refresh then goes on to fetch the six
            // servers.
            yes.binding.okButton.performClick()
            assertEquals(listOf(ServiceStopEvent(true)), stops.seen)
            waitUntil { AppState.getInstance().means?.size == 6 }
            controller.destroy()
        } finally {
            EventBus.getDefault().unregister(stops)
        }
    }
}
