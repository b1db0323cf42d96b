/*
 * Helpers the screen tests share. fresh resets the app's singletons and the VPN state before each
 * test, server builds a Mean and choose saves it as the selected server. host and follow start a
 * screen the way the app does, from a shown activity, and then build it from the intent that
 * activity sent.
 */
package com.valtavo.planet

import android.app.Activity
import android.widget.ImageView
import app.state.AdPolicyHolder
import app.state.AppState
import app.state.SharedPrefs
import com.google.gson.Gson
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.data.Mean
import com.valtavo.planet.data.SiteNames
import com.valtavo.planet.helper.PutDataHelper
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The screen tests' shared steps: a phone with the app's JVM-wide state reset, and a disconnected VPN. */
fun fresh() {
    phone()
    AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
    AppState.getInstance().apply {
        // These singletons outlive each test within one JVM, so the nulls make screens fetch their
        // lists again rather than reuse another test's.
        means = null; news = null; appRecord = null
        statusText = ""; errorText = ""; messageText = ""; lastUpdateTime = 0
    }
    PutDataHelper.getInstance().apply { pointIp = ""; serverPort = ""; protocol = "" }
}

/** A server as the backend stand-in serves it (stubs/backend/servers.json). */
fun server(code: String, name: String, ip: String, ping: Int? = null) =
    Mean(code, code.lowercase(), 1, listOf(), SiteNames(name), 1, ip, ping)

/** Saves the chosen server where HomeAct keeps it. */
fun choose(mean: Mean) = SharedPrefs(PlanetApp.getInstance()).put("defService", Gson().toJson(mean))

/** A shown screen of the app's task, for the screens' start(activity) methods to start from. */
fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Creates and shows the screen that [from] asked for last, with the intent it built. */
inline fun <reified T : Activity> follow(from: Activity): ActivityController<T> {
    // nextStartedActivity takes the intent off the queue, so each follow consumes one start; the
    // class check fails at once when a different screen was started.
    val next = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, next.component!!.className)
    return Robolectric.buildActivity(T::class.java, next).setup()
}

/** The drawable resource an ImageView shows. */
fun shownRes(view: ImageView) = shadowOf(view.drawable).createdFromResId
