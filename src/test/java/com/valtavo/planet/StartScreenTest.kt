/*
 * Robolectric tests of the splash screen's timing. They cover what it shows on first open and how
 * an answered token or loaded ads move a returning user on to HomeAct. They also cover the
 * eight-second fallback, counted from when its animation view is attached, and the two-second
 * relaunch after a native ad click. The splash is driven through its lifecycle by hand, so the
 * clock can be noted between create and attach; idleUntil then runs the looper to just before and
 * exactly at each deadline.
 */
package com.valtavo.planet

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import app.state.SharedPrefs
import com.valtavo.planet.activitys.HomeAct
import com.valtavo.planet.activitys.policy.PolicyAct
import com.valtavo.planet.activitys.setting.SetAct
import com.valtavo.planet.activitys.start.StartAct
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.helper.AdHelper
import app.state.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Locale
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {

    /**
     * Uptime readings that the deadlines are measured from; launch sets both for each splash it
     * starts.
     */
    private var createdAt = 0L
    private var attachedAt = 0L

    /** Starts the splash, noting when it was created and when its animation view was attached. */
    private fun launch(intent: Intent? = null): StartAct {
        // The splash is only created here, so the attach listener is in place before visible()
        // attaches the window.
        val splash = Robolectric.buildActivity(StartAct::class.java, intent).create()
        createdAt = SystemClock.uptimeMillis()
        splash.get().mBinding.animationView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) { attachedAt = SystemClock.uptimeMillis() }
            override fun onViewDetachedFromWindow(v: View) {}
        })
        return splash.start().postCreate(null).resume().visible().get()
    }

    /** Runs the main looper until [ms] after [from] (showing a screen moves the clock too). */
    private fun idleUntil(from: Long, ms: Long) = ShadowLooper.idleMainLooper(from + ms - SystemClock.uptimeMillis(), MILLISECONDS)

    /**
     * Takes the started intent off the queue, so a second call sees only a later start.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    @Test
    fun firstOpenWaitsForTapThenLaterLaunchesGoStraightHome() {
        fresh()
        val first = launch()
        waitUntil { first.mBinding.contentView.visibility == View.VISIBLE }
        first.mBinding.policyView.performClick()
        assertEquals(PolicyAct::class.java.name, started(first))
        assertEquals(View.GONE, first.mBinding.loadingView.visibility)
        first.mBinding.firstOpenView.performClick()
        assertEquals(HomeAct::class.java.name, started(first))
        assertTrue(first.isFinishing)

        // Once tapped through, the splash's ad loads lead straight to HomeAct, before the 8 s fallback.
        val later = launch()
        waitUntil { shadowOf(later).peekNextStartedActivity() != null }
        // Under 8000 ms had passed since attach, so the start came from the splash's own loads and
        // not from the fallback.
        assertTrue(SystemClock.uptimeMillis() - attachedAt < 8000)
        assertEquals(HomeAct::class.java.name, started(later))
        assertEquals(View.GONE, later.mBinding.contentView.visibility)
    }

    @Test
    fun withNoAdsCachedTheSplashMovesOnAfterEightSeconds() {
        fresh()
        // Marks the first open as done, so the splash does not wait for a tap.
        SharedPrefs(PlanetApp.getInstance()).put("first_open", false)
        val country = Locale.getDefault()
        // A country in the app config's powerlessNation: the splash caches no ads, so no ad
        // callback moves it on.
        Locale.setDefault(Locale.CHINA)
        try {
            val start = launch()
            // All three fetches are done, so only the timer is left to move the splash on.
            waitUntil { AppState.getInstance().run { appRecord != null && news != null && means != null } }
            idleUntil(attachedAt, 7990)
            // Ten milliseconds before the deadline nothing has started; at 8000 ms HomeAct has.
            assertNull(started(start))
            idleUntil(attachedAt, 8000)
            assertEquals(HomeAct::class.java.name, started(start))
            assertTrue(start.isFinishing)
        } finally {
            // The default locale is JVM-wide, so it is put back even when the test fails.
            Locale.setDefault(country)
        }
    }

    /** A count answer moves a returning user on; the ads the splash then caches don't move it again. */
    @Test
    fun aCountAnswerOpensHomeOnce() {
        fresh()
        SharedPrefs(PlanetApp.getInstance()).put("first_open", false)
        val splash = Robolectric.buildActivity(StartAct::class.java).create()
        // The answer is given before the splash is started, and HomeAct has been started by the
        // time it is visible.
        splash.get().onTokenFailed(1)
        val start = splash.start().postCreate(null).resume().visible().get()
        assertEquals(HomeAct::class.java.name, started(start))
        waitUntil { AppState.getInstance().run { appRecord != null && news != null && means != null } }
        ShadowLooper.idleMainLooper(8, SECONDS)
        // Eight more seconds, with the data loaded, start nothing else.
        assertNull(started(start))
    }

    @Test
    fun aRefusedTokenSendsAReturningUserHomeAtOnceAndAFirstOpenToItsScreenAfterEightSeconds() {
        fresh()
        // A device that reports no id: the backend refuses the token request (no deviceId).
        val resolver = PlanetApp.getInstance().contentResolver
        // The ID is cleared in the table the app reads, where fresh() had set it.
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, null)
        val tokens = Backend.server.requestCount("token")
        val first = launch()
        waitUntil { Backend.server.requestCount("token") > tokens }
        // The refused answer comes back on another thread; the pause lets it arrive before the
        // looper runs.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        idleUntil(attachedAt, 7990)
        // The refusal alone does not show the first-open content; it appears only at the
        // eight-second mark.
        assertEquals(View.GONE, first.mBinding.contentView.visibility)
        idleUntil(attachedAt, 8000)
        assertEquals(View.VISIBLE, first.mBinding.contentView.visibility)

        // The ID is still missing, but as a returning user the splash goes home well before eight
        // seconds.
        SharedPrefs(PlanetApp.getInstance()).put("first_open", false)
        val later = launch()
        waitUntil { shadowOf(later).peekNextStartedActivity() != null }
        assertTrue(SystemClock.uptimeMillis() - attachedAt < 8000)
        assertEquals(HomeAct::class.java.name, started(later))
    }

    @Test
    fun backFromANativeAdClickRelaunchesTheSplashWhichOpensHomeAfterTwoSeconds() {
        fresh()
        val settings = Robolectric.buildActivity(SetAct::class.java).setup()
        // With the flag set, the settings screen's restart starts the splash again with
        // again_start set.
        AdHelper.instance.nativeClicked = true
        settings.pause().stop().restart()
        val again = shadowOf(settings.get()).nextStartedActivity
        assertTrue(again.getBooleanExtra("again_start", false))

        val start = launch(again)
        // These two seconds count from create, not from attach.
        idleUntil(createdAt, 1990)
        assertNull(started(start))
        idleUntil(createdAt, 2000)
        assertEquals(HomeAct::class.java.name, started(start))
        assertTrue(start.isFinishing)
    }
}
