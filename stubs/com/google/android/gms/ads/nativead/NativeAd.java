// Stand-in for the Google Mobile Ads SDK's NativeAd (not served here). It carries local text, not
// a served ad. Written from this app's callers; it only lets the code run. The public constructor,
// markShown and performClick are the stand-in's own (TemplateView and tests use them).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * A native ad for one ad unit id; its headline names the unit id. It reports its paid event once,
 * the first time it is shown, and passes clicks to the AdListener of the loader that made it.
 */
public final class NativeAd {

    /** Told each native ad a load delivers, on the main thread. */
    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd ad);
    }

    private final String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean shown;
    private boolean destroyed;

    /** Made by AdLoader; adListener may be null. */
    public NativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    /**
     * Headline, body and call to action are fixed text built from the unit id in this stub, unlike
     * the SDK, where they come from the served ad.
     */
    public String getHeadline() {
        return "Ad for " + adUnitId;
    }

    public String getBody() {
        return "Stand-in native ad of unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    /**
     * Called by the view that shows the ad (TemplateView.setNativeAd). The first call of a live ad
     * reports AdValue.forUnitId(unit id) to the paid listener, if one is set; later calls do
     * nothing.
     */
    public void markShown() {
        if (shown || destroyed) {
            return;
        }
        shown = true;
        if (paidListener != null) {
            paidListener.onPaidEvent(AdValue.forUnitId(adUnitId));
        }
    }

    /**
     * Test hook (and the TemplateView's click): a click on the ad runs onAdClicked of its loader's
     * AdListener, at once. Returns false, doing nothing, once the ad is destroyed.
     */
    public boolean performClick() {
        if (destroyed) {
            return false;
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
        return true;
    }

    /** Drops the listeners; the ad reports nothing more. */
    public void destroy() {
        destroyed = true;
        adListener = null;
        paidListener = null;
    }
}
