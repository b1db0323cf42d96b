// Stand-in for the Google Mobile Ads SDK's AdListener (not served here). Written from this app's
// callers; it only lets the code run.
package com.google.android.gms.ads;

/**
 * Events of the ads an AdLoader makes. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    public AdListener() {
    }

    /** A native ad from the loader was clicked (NativeAd.performClick). */
    public void onAdClicked() {
    }

    /** The load failed; nothing else follows. */
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
