/*
 * Exercises the backend session: the splash's token, config and server calls, key renewal and
 * retry while keys come back expired, the half-hour refresh of the server list, and the replay of
 * reports after renewal. Backend.server counts requests per path and lets a test set the key
 * lifetime, the server list and raw replies. reset undoes all of these before and after every
 * test. Counts are read as differences from values taken before the action, because earlier
 * requests are already counted.
 */
package com.valtavo.planet

import android.view.View
import android.view.ViewGroup
import app.state.AdPolicyHolder
import app.state.AesCipher
import app.state.AppState
import app.state.SharedPrefs
import com.google.android.gms.ads.AdValue
import com.valtavo.planet.activitys.HomeAct
import com.valtavo.planet.activitys.start.StartAct
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.helper.PutDataHelper
import network.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.AppSession

/** The session with the backend stand-in, token renewal, the server list and the daily caps. */
@RunWith(RobolectricTestRunner::class)
class ApiSessionTest {
    private val b get() = Backend.server
    private val st get() = AppState.instance
    private val sp get() = SharedPrefs(RuntimeEnvironment.getApplication())

    // After too: the backend's hooks must not reach other test classes.
    @Before @After
    fun reset() {
        phone()
        // Thirty minutes, so no key expires in the middle of a test.
        b.setKeyLifetime(30 * 60_000L)
        b.setServers(null)
        b.setRawReply("adValue", null)
        AppSession.instance.setSecretKey(null)
        // Cleared so that each test sees only its own loads and its own show time.
        st.means = null; st.news = null; st.appRecord = null; st.lastShowTime = 0
        PutDataHelper.getInstance().lifecycleOwner = null
        AdPolicyHolder.policy.setState(0)
    }

    /** Idles the main looper a while, so replies still on the way arrive. */
    private fun settle() {
        // The condition passes once 600 ms of wall time have gone by, while the looper keeps
        // idling.
        val end = System.currentTimeMillis() + 600
        waitUntil { System.currentTimeMillis() > end }
    }

    private fun splash() = Robolectric.buildActivity(StartAct::class.java).setup()

    private fun n(path: String) = b.requestCount(path)

    @Test
    fun splashFetchesTokenConfigsAndServersUsFirst() {
        val t0 = n("token")
        val start = splash()
        waitUntil { start.get().mBinding.contentView.visibility == View.VISIBLE }
        // A fresh session makes exactly one token call.
        assertEquals(1, n("token") - t0)
        assertNotNull(AppSession.instance.secretKey)
        assertNotNull(st.appRecord)
        assertEquals(13, st.news.size)
        assertEquals("US", st.means[0].casualEnTitle)
        start.pause().stop().destroy()
    }

    @Test
    fun everyUsEntryMovedFirstAndEveryServerPinged() {
        // Builds one server entry as JSON, with a local address 127.0.0.id.
        fun s(id: Int, t: String) = """{"id":$id,"casualEnTitle":"$t","siteNames":{"en":"$t"},""" +
            """"zoneAddress":"127.0.0.$id","trueRespected":1,"dailyRecordId":"r$id"}"""
        b.setServers("[" + listOf(s(1, "US"), s(2, "JP"), s(3, "us"), s(4, "DE")).joinToString(",") + "]")
        val start = splash()
        waitUntil { st.means != null }
        // Entries 1 and 3 (US and lower-case us) move ahead with case ignored, and the rest keep
        // their order: 2, then 4.
        assertEquals(listOf(1L, 3L, 2L, 4L), st.means.map { it.id })
        // The splash pings each server, one after another (ping -c 2).
        waitUntil(20) { st.means.all { it.ping != null } }
        // Every address is local, so every ping comes in under 50 ms.
        assertTrue(st.means.all { it.ping!! < 50 })
        start.pause().stop().destroy()
    }

    @Test
    fun capsWrittenOnlyWhenStoredDayDiffers() {
        val s = sp
        val today = st.today
        fun launch() {
            st.news = null; st.appRecord = null
            val start = splash()
            waitUntil { st.news != null && st.appRecord != null }
            start.pause().stop().destroy()
        }
        // Caps already written today and partly used: a second load that day keeps them.
        for (k in listOf("adadPlaceTime", "appadPlaceTime")) s.put(k, today)
        // Caps that are partly used, with both day keys already set to today.
        s.put("1adPlaceClick", 1); s.put("2adPlaceShow", 4); s.put("appadPlaceClick", 2); s.put("appadPlaceShow", 5)
        launch()
        assertEquals(listOf(1, 4, 2, 5), listOf("1adPlaceClick", "2adPlaceShow", "appadPlaceClick", "appadPlaceShow").map { s.getInt(it) })
        // A new day writes them again from the ad config and the app config.
        for (k in listOf("adadPlaceTime", "appadPlaceTime")) s.put(k, "2000-01-01")
        launch()
        val r = st.appRecord
        // On a new day, place 1 gets a click cap of 3, place 2 a show cap of 10, and the app caps
        // come from appRecord.
        assertEquals(listOf(3, 10, r.userDailyParamountAdsTickDigit, r.userDailyHighestAdsExpressData),
            listOf("1adPlaceClick", "2adPlaceShow", "appadPlaceClick", "appadPlaceShow").map { s.getInt(it) })
        assertEquals(listOf(today, today), listOf("adadPlaceTime", "appadPlaceTime").map { s.getString(it) })
    }

    @Test
    fun splashRetriesEachCallTwiceWhileKeysComeExpired() {
        // Set false, as onInstalled leaves it, so the first-install report is not sent.
        sp.put("first_install", false)
        b.setKeyLifetime(0)
        val before = listOf("token", "ads", "app", "servers").map { n(it) }
        val start = splash()
        // The first token, then per call: the call, and two renewals each followed by a retry.
        waitUntil { n("token") - before[0] == 10 }
        settle()
        // 10 tokens is the first one plus 3 for each of the ads, app and servers calls; each call
        // goes out 3 times and never succeeds, so nothing is stored.
        assertEquals(listOf(10, 3, 3, 3), listOf("token", "ads", "app", "servers").mapIndexed { i, p -> n(p) - before[i] })
        assertNull(st.news); assertNull(st.appRecord); assertNull(st.means)
        start.pause().stop().destroy()
    }

    @Test
    fun destroyedSplashGetsNoTokenReply() {
        val t0 = n("token"); val a0 = n("ads")
        // Created and then destroyed before the token reply arrives.
        val start = Robolectric.buildActivity(StartAct::class.java).create()
        start.destroy()
        waitUntil { n("token") > t0 }
        settle()
        // The late reply stores no key, and no config call follows it.
        assertNull(AppSession.instance.secretKey)
        assertEquals(a0, n("ads"))
        // Its presenter, asked again, sends nothing.
        start.get().presenter!!.requestToken(false, start.get(), -1)
        settle()
        // Asking the destroyed screen's presenter again sends no request, so the count stays one
        // above t0.
        assertEquals(t0 + 1, n("token"))
    }

    @Test
    fun screenBackAfterHalfHourRefreshesServersRenewingTheKey() {
        val home = Robolectric.buildActivity(HomeAct::class.java).setup()
        val content = home.get().findViewById<ViewGroup>(android.R.id.content)!!
        // Backdates the last show time and cycles the screen, so the resume sees that much time
        // away.
        fun back(minutesAway: Int) {
            st.lastShowTime = System.currentTimeMillis() - minutesAway * 60_000L
            home.pause().stop().restart().resume()
        }
        val s0 = n("servers"); val t0 = n("token")
        back(29)
        settle()
        // After 29 minutes nothing is refreshed.
        assertEquals(s0, n("servers"))
        // A key the backend never issued forces a renewal.
        AppSession.instance.setSecretKey("never-issued")
        back(31)
        // The loading view sits in the content while the refresh runs, and it is gone once
        // lastShowTime is recent again.
        assertNotNull(content.findViewWithTag<View>(ApiClient.LOADING_TAG))
        waitUntil { System.currentTimeMillis() - st.lastShowTime < 60_000 }
        // Two server calls: the rejected one and the retry after the single renewal.
        assertEquals(2, n("servers") - s0)
        assertEquals(1, n("token") - t0)
        assertNull(content.findViewWithTag<View>(ApiClient.LOADING_TAG))
        assertEquals("US", st.means[0].casualEnTitle)
        home.pause().stop().destroy()
    }

    @Test
    fun reportsReplayedAfterKeyRenewal() {
        val aes = AesCipher()
        // Decrypting still works on upper-cased ciphertext, so letter case does not matter.
        assertEquals("x", aes.decrypt(aes.encrypt("x").uppercase()))
        // The app object attaches on a phone whose ANDROID_ID is set.
        PlanetApp().attachBaseContext(RuntimeEnvironment.getApplication().baseContext)
        val home = Robolectric.buildActivity(HomeAct::class.java).setup()
        val helper = PutDataHelper.getInstance()
        val e0 = b.events().size; val v0 = b.adValues().size; val t0 = n("token")
        AppSession.instance.setSecretKey("never-issued")
        // Each of the three reports meets a bad or expired key, so each causes one renewal and a
        // replay, which makes three token calls.
        helper.saveAdsClick(4, "unit-click")
        waitUntil { b.events().size == e0 + 1 }
        b.expireAll()
        // A reason with non-ASCII text must arrive unchanged.
        helper.reportEvent("ad_load_failed", 2, "unit-ev", "délai dépassé 超时")
        waitUntil { b.events().size == e0 + 2 }
        b.expireAll()
        helper.reportAdValue(AdValue(1, "USD", 1500), true)
        waitUntil { b.adValues().size == v0 + 1 }
        settle()
        assertEquals(3, n("token") - t0)
        val click = b.events()[e0]
        // The place arrives as 4.0 because the JSON number is read as a double.
        assertEquals(listOf("save_ads_click", 4.0, "unit-click", "a1b2c3d4e5f60789"),
            listOf("scene", "place", "adsKey", "hardwareId").map { click[it] })
        val event = b.events()[e0 + 1]
        assertEquals(listOf("ad_load_failed", 2.0, "unit-ev", "délai dépassé 超时"),
            listOf("scene", "place", "adsKey", "crashReason").map { event[it] })
        assertEquals("1500", b.adValues()[v0]["advertisingValue"])
        assertEquals(v0 + 1, b.adValues().size)
        // A reply that does not decrypt is dropped.
        b.setRawReply("adValue", "")
        helper.reportAdValue(AdValue(1, "USD", 1500), true)
        // The value still reaches the backend; only its reply cannot be read.
        waitUntil { b.adValues().size == v0 + 2 }
        settle()
        home.pause().stop().destroy()
    }
}
