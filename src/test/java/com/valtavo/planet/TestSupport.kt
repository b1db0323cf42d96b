/*
 * Test plumbing for all the screen tests. It keeps one local backend per JVM that every test class
 * shares, and gives the device a phone identity for the token request. waitUntil runs the main
 * looper while answers arrive from other threads, and the last helpers dump a screen's visible
 * texts and a PNG of it for inspection.
 */
package com.valtavo.planet

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The backend stand-in on its default port, the one the app's api_base_url names; one per JVM. */
object Backend {
    /**
     * by lazy starts the server on first use only. Keys, counts and logs carry over between tests,
     * so tests compare against an earlier reading, as in requestCount("token") > tokens.
     */
    val server: BackendServer by lazy { BackendServer.start(BackendServer.DEFAULT_PORT) }
}

/** Gives the Robolectric device the ANDROID_ID a phone has; the app reads it as Settings.System. */
fun phone() {
    val resolver = org.robolectric.RuntimeEnvironment.getApplication().contentResolver
    android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
    // Written to both tables with the same value, so either one gives the id.
    android.provider.Settings.System.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789")
    // Only reading the property starts the server, before any screen sends a request.
    Backend.server
}

/** Runs the main looper until cond holds; OkHttp answers and ad loads arrive from other threads. */
fun waitUntil(seconds: Int = 10, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!cond()) {
        // Throws IllegalStateException once the limit has passed. The condition is tested first,
        // so one that already holds returns at once, even with 0 seconds.
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        ShadowLooper.idleMainLooper()
        // The pause gives the network and ad threads time to post before the next idle.
        Thread.sleep(20)
    }
}

/** The texts of the visible TextViews on the screen, in layout order. */
fun shownTexts(activity: Activity): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    return out
}

/** Prints what the screen shows and saves a PNG of it under target/screens/. */
fun showScreen(activity: Activity, name: String) {
    val root = activity.window.decorView
    println("[$name] " + activity.localClassName + ": " + shownTexts(activity).joinToString(" | "))
    // A width of 0 means nothing has laid the view out yet; measuring and laying out at the
    // display size gives the bitmap a non-zero size.
    if (root.width == 0) {
        // Not attached to a window yet: lay it out at the configured screen size.
        val metrics = activity.resources.displayMetrics
        root.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    }
    val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bmp))
    // The folder is relative to the working directory; mkdirs leaves an existing one as it is.
    val dir = File("target/screens").apply { mkdirs() }
    // PNG is lossless, so the quality of 100 has no effect on the file.
    File(dir, "$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
