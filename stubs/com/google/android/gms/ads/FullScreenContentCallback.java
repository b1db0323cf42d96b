// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (not served here). Written
// from this app's callers; it only lets the code run.
package com.google.android.gms.ads;

/**
 * Events of a shown interstitial. Every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public FullScreenContentCallback() {
    }

    public void onAdClicked() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
