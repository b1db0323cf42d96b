/*
 * Checks the rules around showing and loading ads. These are isAdAllowed's gate on the place's
 * config entry and on four counters, the once-a-day writing of the caps, which interstitial shows
 * first, and how failed loads empty their slots. Each test starts from launchToHome, and tearDown
 * restores the static ad state.
 */
package com.valtavo.planet

import app.state.AdPolicyHolder
import app.callback.AdLoadListener
import app.state.AppState
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.valtavo.planet.activitys.services.ServicesAct
import com.valtavo.planet.activitys.start.StartAct
import com.valtavo.planet.helper.AdHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdRulesTest {

    @After
    fun tearDown() = closeAdScreens()

    @Test
    fun isAdAllowedRefusesAClosedOrMissingPlaceAndAnyCounterAtZero() {
        val home = launchToHome()
        val state = AppState.getInstance()
        val news = state.news
        // Allowed only while place 12's entry exists and is open, and while none of the four
        // counters (app-wide and per place, for clicks and for shows) is at 0.
        assertTrue(home.isAdAllowed(12))
        state.news = news.map { if (it.adsPlace == 12) it.copy(isOpen = 0) else it }
        assertFalse(home.isAdAllowed(12))
        state.news = news.filter { it.adsPlace != 12 }
        assertFalse(home.isAdAllowed(12))
        state.news = null
        assertFalse(home.isAdAllowed(12))
        state.news = news
        // Each counter is zeroed alone and then restored, so each refusal comes from that one
        // counter.
        for (key in listOf("appadPlaceClick", "appadPlaceShow", "12adPlaceClick", "12adPlaceShow")) {
            val kept = home.sp.getInt(key)
            home.sp.put(key, 0)
            assertFalse(key, home.isAdAllowed(12))
            home.sp.put(key, kept)
        }
        assertTrue(home.isAdAllowed(12))
    }

    /** A later start the same day keeps the lowered caps; the first start of a new day resets them. */
    @Test
    fun capsAreSetOnceADay() {
        val home = launchToHome()
        val sp = home.sp
        // News and appRecord are cleared so that the wait can tell when the new splash has loaded
        // both.
        fun relaunch() {
            AppState.getInstance().news = null
            AppState.getInstance().appRecord = null
            open(StartAct::class.java)
            waitUntil { AppState.getInstance().news != null && AppState.getInstance().appRecord != null }
        }
        sp.put("7adPlaceShow", 1)
        sp.put("appadPlaceClick", 2)
        relaunch()
        assertEquals(1, sp.getInt("7adPlaceShow"))
        assertEquals(2, sp.getInt("appadPlaceClick"))
        // A stored day other than today makes the next start write the caps again; place caps and
        // app caps each keep their own day key.
        sp.put("adadPlaceTime", "2000-01-01")
        sp.put("appadPlaceTime", "2000-01-01")
        relaunch()
        // Both go back to 10, the configured show cap of place 7 and the app click cap.
        assertEquals(10, sp.getInt("7adPlaceShow"))
        assertEquals(10, sp.getInt("appadPlaceClick"))
    }

    @Test
    fun theSecondInterstitialIsShownBeforeThePrimary() {
        val home = launchToHome()
        AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTED)
        InterstitialAd.getShowingAd()!!.dismiss()
        // A second interstitial for place 3 is loaded on top of the cached primary one.
        AdHelper.instance.loadSecondInterstitial(3)
        waitUntil { AdHelper.instance.loadedInterstitial != null }
        val second = AdHelper.instance.loadedInterstitial
        val primary = AdHelper.instance.interstitialAd!!
        home.mBinding.server.performClick()
        val services = open(ServicesAct::class.java, shadowOf(home).nextStartedActivity).get()
        services.mBinding.close.performClick()
        waitUntil { InterstitialAd.getShowingAd() === second }
        // The primary interstitial stays cached while the second one shows.
        assertSame(primary, AdHelper.instance.interstitialAd)
    }

    /** A failed load empties its slot: the splash moves on with no open ad; a failed reload drops the held native. */
    @Test
    fun aFailedLoadClearsTheSlot() {
        val from = Backend.server.events().size
        // The home interstitial's unit (stubs/backend/ads.json, planet_connect_insert's advId).
        launchToHome("ca-app-pub-0000000000000000/1000000002")
        assertNull(AdHelper.instance.interstitialAd)
        assertNull(InterstitialAd.getShowingAd())
        waitUntil { events(from, "ad_load_failed").isNotEmpty() }
        // The failure is reported for place 1, the open ad.
        assertEquals(listOf(1), places(from, "ad_load_failed"))
        assertNotNull(AdHelper.instance.nativeAd)
        // Only the native unit fails this time, so the reload fails and the native held until then
        // is dropped.
        MobileAds.setFailingUnitIds(AppState.getInstance().nativeUnitId)
        AdHelper.instance.loadNative(12)
        waitUntil { !AdHelper.instance.nativeLoading }
        assertNull(AdHelper.instance.nativeAd)
        // A paged load's listener hears of its failure.
        MobileAds.setFailingUnitIds(AppState.getInstance().pagedNativeUnitId)
        var failed = false
        AdHelper.instance.loadPagedNative(12, object : AdLoadListener<NativeAd> {
            override fun onLoaded(ad: NativeAd) {}
            override fun onFailed() { failed = true }
        })
        waitUntil { failed }
    }
}
