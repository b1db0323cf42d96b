// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (not served here). Written
// from this app's callers; it only lets the code run.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {

    public InterstitialAdLoadCallback() {
    }
}
