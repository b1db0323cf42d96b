/*
 * Robolectric tests of the map screen. Each test resets the shared state, lists servers in
 * AppState and saves the chosen one. It then opens the screen for a result from a host activity
 * and waits for the location lookup the screen sends to the local backend. The first test follows
 * a known address into the text fields and the map view's URL, then checks the recommended server
 * and the result it returns; the second covers an unknown address and servers without pings.
 */
package com.valtavo.planet

import android.view.View
import app.state.AppState
import com.valtavo.planet.activitys.map.MapAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {

    private fun open(): MapAct {
        val home = host()
        MapAct.start(home)
        // Peeking leaves the started intent queued, so follow can still take it; the request code
        // shows the screen was started for a result.
        assertEquals(202, shadowOf(home).peekNextStartedActivityForResult().requestCode)
        return follow<MapAct>(home).get()
    }

    @Test
    fun showsTheChosenServersLocationAndReturnsTheRecommendedOne() {
        fresh()
        val us = server("US", "United States - New York", "127.0.0.4", 300)
        val jp = server("JP", "Japan - Tokyo", "127.0.0.2", 120)
        val de = server("DE", "Germany - Frankfurt", "127.0.0.3", 120)
        AppState.getInstance().means = arrayListOf(us, jp, de)
        choose(de)
        // An expired key: the lookup renews it (onTokenRenewed(5)) and asks again.
        Backend.server.expireAll()
        val map = open()
        // The lookup answer arrives from another thread, and "--" is what the fields hold until it
        // is shown, as the second test's unknown address leaves them.
        waitUntil { map.mBinding.country.text.toString() != "--" }
        val b = map.mBinding
        assertEquals(listOf("Germany - Frankfurt", "50.1109", "8.6821", "Frankfurt", "Hesse", "Germany"),
            listOf(b.title, b.lat, b.lng, b.city, b.region, b.country).map { it.text.toString() })
        assertEquals("https://www.google.com/maps/@50.1109,8.6821,12z?hl=en", shadowOf(b.mapView).lastLoadedUrl)

        // The lowest ping wins, the first of equal ones.
        assertEquals("Japan - Tokyo", b.recommendService.title.text.toString())
        // JP and DE both ping 120 and US 300, so JP wins as the one listed first; 120 is below
        // 200, the first signal tier.
        assertEquals(R.drawable.ic_service_def_tip1, shownRes(b.recommendService.region))
        b.recommend.performClick()
        assertEquals(203, shadowOf(map).resultCode)
        assertEquals(jp, shadowOf(map).resultIntent.getSerializableExtra("resultDataMap"))
        assertTrue(map.isFinishing)
    }

    @Test
    fun anUnknownIpIsToastedAndWithoutPingsTheUsServerIsRecommended() {
        fresh()
        val us = server("US", "United States - New York", "127.0.0.4")
        AppState.getInstance().means = arrayListOf(server("JP", "Japan - Tokyo", "127.0.0.2"), us)
        choose(server("JP", "Japan - Osaka", "127.0.0.99"))
        val map = open()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Network Error,Please try again" }
        assertEquals("--", map.mBinding.lat.text.toString())
        assertEquals("United States - New York", map.mBinding.recommendService.title.text.toString())
        // No server has a ping, so each counts as 1001, the last tier, and the US server is the
        // one recommended.
        assertEquals(R.drawable.ic_service_def_tip5, shownRes(map.mBinding.recommendService.region))

        AppState.getInstance().means = arrayListOf(server("JP", "Japan - Tokyo", "127.0.0.2"))
        // With no US server and no pings, nothing is recommended and the row is hidden.
        assertEquals(View.GONE, open().mBinding.recommend.visibility)
    }
}
