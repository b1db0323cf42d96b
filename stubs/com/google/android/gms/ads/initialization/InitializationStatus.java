// Stand-in for the Google Mobile Ads SDK's InitializationStatus (not served here).
// Written from this app's callers, which read nothing from it; it only lets the code run.
package com.google.android.gms.ads.initialization;

/**
 * What MobileAds.initialize hands to its listener. The stand-in has no adapters to report on.
 */
public final class InitializationStatus {

    /**
     * The SDK's InitializationStatus is an interface with getAdapterStatusMap, while this stub is
     * a concrete class with no methods.
     */
    public InitializationStatus() {
    }
}
