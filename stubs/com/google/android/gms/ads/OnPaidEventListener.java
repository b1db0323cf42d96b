// Stand-in for the Google Mobile Ads SDK's OnPaidEventListener (not served here). Written from
// this app's callers; it only lets the code run.
package com.google.android.gms.ads;

/**
 * Told the value an ad earned when it is shown.
 */
public interface OnPaidEventListener {

    void onPaidEvent(AdValue value);
}
