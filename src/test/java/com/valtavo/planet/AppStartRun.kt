package com.valtavo.planet

import android.view.View
import com.valtavo.planet.activitys.HomeAct
import com.valtavo.planet.activitys.start.StartAct
import app.state.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as a phone runs it: the launcher opens StartAct, the splash fetches from the
 * backend stand-in, the first-open screen waits for a tap, and HomeAct shows the chosen server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartRun {

    @Test
    fun splashFirstOpenThenHome() {
        phone()
        val start = Robolectric.buildActivity(StartAct::class.java).create()
        val splash = start.get()
        showScreen(splash, "1-splash")
        start.start().postCreate(null).resume().visible()
        waitUntil { splash.mBinding.contentView.visibility == View.VISIBLE }
        showScreen(splash, "2-first-open")
        assertEquals("US", AppState.getInstance().means[0].casualEnTitle)

        splash.mBinding.firstOpenView.performClick()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeAct::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val home = Robolectric.buildActivity(HomeAct::class.java, next).setup().get()
        waitUntil { home.mBinding.flag.drawable != null }
        println("servers served: " + AppState.getInstance().means.joinToString { it.casualEnTitle + " " + it.zoneAddress })
        showScreen(home, "3-home")
        assertEquals("United States - New York", home.mBinding.name.text.toString())
    }
}
