package com.valtavo.planet

import androidx.recyclerview.widget.RecyclerView
import com.valtavo.planet.activitys.feedback.ActFeedback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackScreenTest {

    @Test
    fun feedbackRefusesEmptyFieldsThenIsSentWithARenewedToken() {
        fresh()
        val screen = Robolectric.buildActivity(ActFeedback::class.java).setup()
        val b = screen.get().mBinding
        b.feedbackSub.performClick()
        assertEquals("Please select type", ShadowToast.getTextOfLatestToast())

        b.feedbackType.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        ShadowLooper.idleMainLooper()
        val types = popup.contentView.findViewById<RecyclerView>(R.id.typeList)!!
        assertEquals(5, types.childCount)
        types.getChildAt(2).performClick()
        assertFalse(popup.isShowing)
        assertEquals("3.Auto disconnect", b.feedbackType.text.toString())

        b.feedbackSub.performClick()
        assertEquals("Please leave your suggestions and comments", ShadowToast.getTextOfLatestToast())

        b.feedbackText.setText("It drops after an hour")
        val sent = Backend.server.feedback().size
        val asked = Backend.server.requestCount("feedback")
        // The key is refused as expired: the screen renews it (onTokenRenewed(4)) and sends again.
        Backend.server.expireAll()
        b.feedbackSub.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Submitted successfully!" }
        assertTrue(screen.get().isFinishing)
        assertEquals(asked + 2, Backend.server.requestCount("feedback"))
        assertEquals(sent + 1, Backend.server.feedback().size)
        val stored = Backend.server.feedback().last()
        assertEquals("3.Auto disconnect", stored["type"])
        assertEquals("It drops after an hour", stored["content"])
    }
}
