// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (not served here).
// Written from this app's callers; it only lets the code run.
package com.google.android.gms.ads.initialization;

/**
 * Told once MobileAds.initialize has finished, on the main thread.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
