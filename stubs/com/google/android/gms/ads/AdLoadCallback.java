// Stand-in for the Google Mobile Ads SDK's AdLoadCallback (not served here). Written from this
// app's callers; it only lets the code run.
package com.google.android.gms.ads;

/**
 * The answer to one load: exactly one of the two methods runs, on the main thread.
 */
public abstract class AdLoadCallback<T> {

    public AdLoadCallback() {
    }

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
