package com.valtavo.planet

import com.valtavo.planet.activitys.fail.FailAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FailScreenTest {

    @Test
    fun failureReportOffersServersAndCancelReportOffersRetry() {
        fresh()
        choose(server("SG", "Singapore", "127.0.0.6", 650))
        val home = host()
        FailAct.start(home, true, "")
        assertEquals(204, shadowOf(home).peekNextStartedActivityForResult().requestCode)
        val failure = follow<FailAct>(home)
        failure.get().mBinding.run {
            assertEquals(listOf("Failure Report", "Sorry, we tried our best but failed.  I suggest you try again", "Singapore", "127.0.0.6"),
                listOf(failTitle, failMessage, serverName, serverIp).map { it.text.toString() })
            assertEquals(R.drawable.ic_service_def_tip3, shownRes(pingIcon))
            failToService.performClick()
        }
        assertEquals(205, shadowOf(failure.get()).resultCode)
        assertTrue(failure.get().isFinishing)
        failure.pause().stop().destroy()

        FailAct.start(home, false, "127.0.0.9")
        val cancel = follow<FailAct>(home)
        cancel.get().mBinding.run {
            assertEquals(listOf("Cancel Report", "Sorry, the connection has been cancelled.", "127.0.0.9"),
                listOf(failTitle, failMessage, serverIp).map { it.text.toString() })
            failToRetry.performClick()
        }
        assertEquals(206, shadowOf(cancel.get()).resultCode)
        assertTrue(cancel.get().isFinishing)
        cancel.pause().stop().destroy()
    }
}
