// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not served here). It fetches nothing
// and opens no screen of its own: a load answers locally and a show only runs the callbacks.
// Written from this app's callers; it only lets the code run. performClick, dismiss, isShowing and
// getShowingAd are the stand-in's own test hooks.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * An interstitial for one ad unit id. It can be shown once; it is then showing until dismissed.
 */
public final class InterstitialAd {

    private static InterstitialAd showingAd;

    private final String adUnitId;
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean used;
    private boolean showing;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Answers once, on the main thread: onAdLoaded with a new ad, or onAdFailedToLoad when the id
     * is empty or marked by MobileAds.setFailingUnitIds.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // The context and the request are never read, so only the ad unit id decides whether the
        // load fails.
        LoadAdError error = MobileAds.loadErrorFor(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * The first call shows the ad: on the main thread it then runs onAdShowedFullScreenContent,
     * onAdImpression and the paid event (AdValue.forUnitId(unit id)), in that order. Later calls
     * do nothing.
     */
    public void show(Activity activity) {
        if (used) {
            return;
        }
        used = true;
        // The activity is never used, while the SDK opens its full-screen ad from it.
        new Handler(Looper.getMainLooper()).post(() -> {
            showing = true;
            showingAd = this;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (paidListener != null) {
                paidListener.onPaidEvent(AdValue.forUnitId(adUnitId));
            }
        });
    }

    /** Test hook: whether the ad is shown and not yet dismissed. */
    public boolean isShowing() {
        return showing;
    }

    /** Test hook: the interstitial now showing, or null. */
    public static InterstitialAd getShowingAd() {
        return showingAd;
    }

    /**
     * Test hook: a click on the showing ad runs onAdClicked at once. Returns false, doing nothing,
     * when the ad is not showing.
     */
    public boolean performClick() {
        if (!showing) {
            return false;
        }
        if (callback != null) {
            callback.onAdClicked();
        }
        return true;
    }

    /**
     * Test hook: closes the showing ad and runs onAdDismissedFullScreenContent at once. Returns
     * false, doing nothing, when the ad is not showing.
     */
    public boolean dismiss() {
        if (!showing) {
            return false;
        }
        showing = false;
        if (showingAd == this) {
            showingAd = null;
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
        return true;
    }
}
