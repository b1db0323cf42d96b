/*
 * Robolectric tests of the settings screen and the app's notification setup. The settings buttons
 * open the feedback and policy screens and a share chooser, and close finishes the screen. The
 * channel test calls no fresh(): the channels already exist once Robolectric has created the
 * application.
 */
package com.valtavo.planet

import android.app.NotificationManager
import android.content.Intent
import com.valtavo.planet.activitys.feedback.ActFeedback
import com.valtavo.planet.activitys.policy.PolicyAct
import com.valtavo.planet.activitys.setting.SetAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @Test
    fun settingsShowTheVersionAndOpenFeedbackPolicyAndShare() {
        fresh()
        val set = Robolectric.buildActivity(SetAct::class.java).setup().get()
        val b = set.mBinding
        assertEquals("Version:1.2.8", b.version.text.toString())
        b.feedback.performClick()
        // Only the start of the feedback screen is checked; it is built and torn down at once.
        follow<ActFeedback>(set).pause().stop().destroy()

        b.policy.performClick()
        val policy = follow<PolicyAct>(set).get()
        assertEquals("https://app.privacy-site.example/privacyPolicy.html", shadowOf(policy.mBinding.web).lastLoadedUrl)
        policy.mBinding.close.performClick()
        assertTrue(policy.isFinishing)

        // The share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent itself.
        b.tell.performClick()
        val chooser = shadowOf(set).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Tell Your Friends", chooser.getStringExtra(Intent.EXTRA_TITLE))
        // This getParcelableExtra overload, which takes the class, exists from API 33 on.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "https://play.google.com/store/apps/details?id=com.valtavo.planet"),
            listOf(share.action, share.type, share.getStringExtra(Intent.EXTRA_TEXT)))

        b.close.performClick()
        assertTrue(set.isFinishing)
    }

    @Test
    fun theAppCreatesItsThreeNotificationChannels() {
        val app = RuntimeEnvironment.getApplication()
        val channels = app.getSystemService(NotificationManager::class.java)!!.notificationChannels.associateBy { it.id }
        // Exactly three channels, each id mapped to its importance; any extra channel would make
        // the maps differ.
        assertEquals(mapOf("openvpn_bg" to NotificationManager.IMPORTANCE_MIN, "openvpn_newstat" to NotificationManager.IMPORTANCE_LOW,
            "openvpn_userreq" to NotificationManager.IMPORTANCE_HIGH), channels.mapValues { it.value.importance })
        assertEquals(app.getString(R.string.channel_name_status), channels["openvpn_newstat"]!!.name)
        assertTrue(channels["openvpn_userreq"]!!.shouldVibrate())
    }
}
