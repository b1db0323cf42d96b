// Stand-in for the Google Mobile Ads SDK's LoadAdError (not served here). Written from this app's
// callers; it only lets the code run.
package com.google.android.gms.ads;

/**
 * Why a load failed: a code (see MobileAds' ERROR_CODE_ constants) and a message.
 */
public final class LoadAdError {

    /**
     * Only a code and a message are kept, while the SDK's LoadAdError also has a domain, a cause
     * and response info.
     */
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }
}
