/*
 * Drives the app's ad flow end to end under Robolectric. Each test launches from the splash into
 * HomeAct with a reset ad state, then opens screens and checks which ads AdHelper caches and
 * shows, what place numbers reach the backend, and how the per-place counters in shared
 * preferences move. The helpers share state: adScreens collects every controller opened so that
 * tearDown can destroy them. Each test also reads Backend.server's event list from an index taken
 * before its action, so events from earlier steps are ignored. waitUntil is used wherever a load
 * or report finishes after the action that starts it.
 */
package com.valtavo.planet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import app.state.AdPolicyHolder
import app.state.AppState
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.valtavo.planet.activitys.HomeAct
import com.valtavo.planet.activitys.networkspeed.NetworkSpeedInfoAct
import com.valtavo.planet.activitys.services.ServicesAct
import com.valtavo.planet.activitys.start.StartAct
import com.valtavo.planet.helper.AdHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Screens built by the ad tests, destroyed after each test so none stays on the EventBus. */
val adScreens = ArrayList<ActivityController<out Activity>>()

/**
 * The controller is registered before setup (create, start, resume), so a screen whose setup
 * throws is still destroyed at teardown.
 */
fun <T : Activity> open(c: Class<T>, intent: Intent? = null): ActivityController<T> =
    Robolectric.buildActivity(c, intent).also { adScreens.add(it) }.setup()

/** Destroys the screens built and puts back the static ad state other tests start from. */
fun closeAdScreens() {
    // Newest first, so a screen opened from another is torn down before the screen that opened it.
    adScreens.reversed().forEach { it.destroy() }
    adScreens.clear()
    // These are static, so without this reset one test's ad state would carry into the next.
    AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
    MobileAds.setFailingUnitIds()
    InterstitialAd.getShowingAd()?.dismiss()
    FacebookSdk.setIsDebugEnabled(false)
}

/**
 * The launcher opens StartAct with a clean ad state (loads of the `failing` ad units fail); the
 * splash loads the config and caches ads; a tap opens HomeAct.
 */
fun launchToHome(vararg failing: String): HomeAct {
    phone()
    AdPolicyHolder.policy.setState(AdPolicyHolder.IDLE)
    MobileAds.setFailingUnitIds(*failing)
    InterstitialAd.getShowingAd()?.dismiss()
    AppState.getInstance().news = null
    // Clears every cached ad, in-flight flag and click flag, so the splash starts its loads as on
    // a fresh start instead of finding ads left by an earlier test.
    AdHelper.instance.apply {
        nativeAd = null; pagedNativeAd = null; interstitialAd = null; loadedInterstitial = null
        nativeLoading = false; pagedNativeLoading = false; interstitialLoading = false; secondInterstitialLoading = false
        nativeClicked = false; adClicked = false; clickListener = null; showInterstitialFlag = true
    }
    // Index of the first event this launch will produce.
    val from = Backend.server.events().size
    val splash = open(StartAct::class.java).get()
    // The tap waits until the content shows and the interstitial load has finished, so the open ad
    // has either loaded or failed before HomeAct opens.
    waitUntil { splash.mBinding.contentView.visibility == View.VISIBLE && !AdHelper.instance.interstitialLoading }
    splash.mBinding.firstOpenView.performClick()
    // HomeAct is built from the intent the splash actually started, so it gets the splash's
    // extras.
    val home = open(HomeAct::class.java, shadowOf(splash).nextStartedActivity).get()
    // The open ad reports its show on another thread: the tests count events from after that report.
    if (InterstitialAd.getShowingAd() != null) waitUntil { events(from, "ad_show").isNotEmpty() }
    return home
}

/** Backend events after the first `from`, of one scene. */
fun events(from: Int, scene: String) = Backend.server.events().drop(from).filter { it["scene"] == scene }

/**
 * The backend's JSON numbers arrive as doubles (place 4 reads as 4.0), hence the toInt.
 */
fun places(from: Int, scene: String) = events(from, scene).map { (it["place"] as Number).toInt() }

@RunWith(RobolectricTestRunner::class)
class AdJobsTest {

    @After
    fun tearDown() = closeAdScreens()

    @Test
    fun startCachesBannerNativeAndHomeInterstitialThenShowsTheOpenAd() {
        // Taken before the launch, so the launch's own loads and show are counted.
        val from = Backend.server.events().size
        val home = launchToHome()
        assertNotNull(AdHelper.instance.nativeAd)
        assertEquals(6, AdHelper.instance.nativeSlot)
        // The interstitial the splash cached is showing; the slot holds its refill.
        waitUntil { InterstitialAd.getShowingAd() != null && AdHelper.instance.interstitialAd != null }
        // Showing the cached interstitial starts a fresh load into the slot, so the slot now holds
        // a different object.
        assertNotSame(InterstitialAd.getShowingAd(), AdHelper.instance.interstitialAd)
        // The interstitial loads an insert unit, the native a native unit.
        val unit = { d: String -> AppState.getInstance().news.first { it.description == d }.advId }
        assertEquals(unit("planet_connect_insert"), InterstitialAd.getShowingAd()!!.adUnitId)
        assertEquals("Ad for " + unit("planet_report_native"), AdHelper.instance.nativeAd!!.headline)
        waitUntil { events(from, "ad_show").isNotEmpty() && events(from, "ad_load").size == 3 }
        assertEquals(listOf(1), places(from, "ad_show"))
        // Each load is reported with the place it loads for.
        assertEquals(listOf(1, 1, 6), places(from, "ad_load").sorted())
        // Counters count down: one show of place 1 leaves 9, and the app-wide show counter is left
        // at 59.
        assertEquals(9, home.sp.getInt("1adPlaceShow"))
        assertEquals(59, home.sp.getInt("appadPlaceShow"))
    }

    @Test
    fun aScreenShowsTheCachedNativeCountsItAndRefillsTheSlot() {
        launchToHome()
        // Taken after the launch, so only this screen's show is counted.
        val from = Backend.server.events().size
        val cached = AdHelper.instance.nativeAd!!
        val info = open(NetworkSpeedInfoAct::class.java).get()
        assertSame(cached, info.mBinding.nativeAd.nativeAd)
        assertEquals(View.VISIBLE, info.mBinding.nativeAd.visibility)
        waitUntil { events(from, "ad_show").isNotEmpty() && AdHelper.instance.nativeAd != null }
        assertEquals(listOf(12), places(from, "ad_show"))
        assertEquals(9, info.sp.getInt("12adPlaceShow"))
        // Showing the cached native refills the slot with a new object.
        assertNotSame(cached, AdHelper.instance.nativeAd)
    }

    @Test
    fun anInterstitialShowsOnLeavingAScreenAndItsClickIsReported() {
        val home = launchToHome()
        AdPolicyHolder.policy.setState(AdPolicyHolder.CONNECTED)
        // The open ad is closed first, so the cached interstitial can be the next one shown.
        InterstitialAd.getShowingAd()!!.dismiss()
        val cached = AdHelper.instance.interstitialAd!!
        val from = Backend.server.events().size
        // The test reaches ServicesAct through HomeAct's server button and leaves it by its close
        // button, with the policy set to CONNECTED.
        home.mBinding.server.performClick()
        val services = open(ServicesAct::class.java, shadowOf(home).nextStartedActivity).get()
        services.mBinding.close.performClick()
        assertTrue(services.isFinishing)
        waitUntil { InterstitialAd.getShowingAd() === cached }
        assertEquals(9, services.sp.getInt("3adPlaceShow"))
        cached.performClick()
        waitUntil { events(from, "save_ads_click").isNotEmpty() && events(from, "ad_show").isNotEmpty() }
        assertEquals(listOf(3), places(from, "ad_show"))
        // The click is reported with the same place, 3, as the show.
        assertEquals(listOf(3), places(from, "save_ads_click"))
    }

    @Test
    fun aNativeClickIsCountedReportedAndRelaunchesTheSplashOnReturn() {
        launchToHome()
        // A platform of each place's own, so a report shows whose entry it carries.
        AppState.getInstance().news = AppState.getInstance().news.map { it.copy(platformType = it.adsPlace) }
        val from = Backend.server.events().size
        val screen = open(NetworkSpeedInfoAct::class.java)
        val info = screen.get()
        val sp = AdHelper.instance.sp
        val clicks = sp.getInt("12adPlaceClick")
        val appClicks = sp.getInt("appadPlaceClick")
        (info.mBinding.nativeAd as ViewGroup).getChildAt(0).performClick()
        assertTrue(AdHelper.instance.nativeClicked && AdHelper.instance.adClicked)
        // A click takes one off both the place-12 and the app-wide click counters, just as a show
        // does for the show counters.
        assertEquals(clicks - 1, sp.getInt("12adPlaceClick"))
        assertEquals(appClicks - 1, sp.getInt("appadPlaceClick"))
        waitUntil { events(from, "save_ads_click").isNotEmpty() && events(from, "ad_show").isNotEmpty() }
        assertEquals(listOf(12), places(from, "save_ads_click"))
        for (e in events(from, "ad_show") + events(from, "save_ads_click"))
            // Both reports carry the entry whose description is planet_banner_native, and its
            // platform value 12 comes from the copy made above.
            assertEquals(listOf("planet_banner_native", 12), listOf(e["description"], (e["advertisingplatform"] as Number).toInt()))
        // The ad takes the user away, then back.
        screen.pause().stop()
        // The click listener is gone once the screen stops.
        assertNull(AdHelper.instance.clickListener)
        screen.restart().start().resume()
        // On return both click flags are reset, and the screen then starts StartAct with
        // again_start set.
        assertFalse(AdHelper.instance.nativeClicked || AdHelper.instance.adClicked)
        val next = shadowOf(info).nextStartedActivity
        assertEquals(StartAct::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("again_start", false))
    }

    @Test
    fun aPaidValueReachesAppEventsLoggerAndTheBackend() {
        launchToHome()
        // Debug logging with APP_EVENTS makes the logger write its events to the log, where
        // ShadowLog captures them.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        val from = Backend.server.adValues().size
        AdHelper.instance.loadPagedNative(12)
        waitUntil { AdHelper.instance.pagedNativeAd != null }
        val paged = AdHelper.instance.pagedNativeAd
        val native = AdHelper.instance.nativeAd!!
        // Both natives are cached: the paged one is shown, the other stays.
        val info = open(NetworkSpeedInfoAct::class.java).get()
        assertSame(paged, info.mBinding.nativeAd.nativeAd)
        assertSame(native, AdHelper.instance.nativeAd)
        waitUntil { Backend.server.adValues().size > from }
        val value = Backend.server.adValues().last()
        // AdValue holds micros, so 38000 micros is 0.038 in currency units, the _valueToSum
        // checked below.
        assertEquals("38000", value["advertisingValue"])
        assertEquals(AppState.getInstance().pagedNativeUnitId, value["advId"])
        assertTrue(ShadowLog.getLogs().any {
            it.msg.contains("\"fb_mobile_purchase\"") && it.msg.contains("\"_valueToSum\":0.038")
        })
    }

    /** With one show left, the place shows its ad once; the next visit shows nothing and keeps the cache. */
    @Test
    fun aPlaceOutOfItsDailyShowsShowsNothing() {
        // Leaves one show for place 12.
        launchToHome().sp.put("12adPlaceShow", 1)
        assertNotNull(open(NetworkSpeedInfoAct::class.java).get().mBinding.nativeAd.nativeAd)
        waitUntil { AdHelper.instance.nativeAd != null }
        val cached = AdHelper.instance.nativeAd
        val info = open(NetworkSpeedInfoAct::class.java).get()
        // The first visit took the counter to 0, so the second visit hides the native view and
        // leaves the refilled cache untouched.
        assertEquals(View.GONE, info.mBinding.nativeAd.visibility)
        assertNull(info.mBinding.nativeAd.nativeAd)
        assertSame(cached, AdHelper.instance.nativeAd)
        assertEquals(0, info.sp.getInt("12adPlaceShow"))
    }
}
