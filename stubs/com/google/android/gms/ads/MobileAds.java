// Stand-in for the Google Mobile Ads SDK's MobileAds entry point (not served here). It serves no
// ads from any network: loads answer locally. Written from this app's callers; it only lets the
// code run. setFailingUnitIds is the stand-in's own test hook.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MobileAds {

    /** Error code of a load whose ad unit id is empty. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** Error code of a load whose ad unit id a test marked as failing. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static volatile Set<String> failingUnitIds = Collections.emptySet();

    private MobileAds() {
    }

    /**
     * Answers the listener on the main thread; there is nothing to set up.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    /**
     * Test hook: loads for these ad unit ids fail with ERROR_CODE_NO_FILL from now on. Replaces
     * the previous set; no arguments clears it (the default).
     */
    public static void setFailingUnitIds(String... unitIds) {
        failingUnitIds = unitIds == null || unitIds.length == 0
                ? Collections.emptySet()
                : Collections.unmodifiableSet(new HashSet<>(Arrays.asList(unitIds)));
    }

    /**
     * The error a load for this ad unit id ends with, or null when it succeeds. Used by the
     * stand-in's loaders (InterstitialAd, AdLoader).
     */
    public static LoadAdError loadErrorFor(String unitId) {
        if (unitId == null || unitId.isEmpty()) {
            return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id");
        }
        if (failingUnitIds.contains(unitId)) {
            return new LoadAdError(ERROR_CODE_NO_FILL, "No fill for ad unit " + unitId);
        }
        return null;
    }
}
