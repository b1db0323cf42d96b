// Stand-in for the Google Mobile Ads SDK's AdRequest (not served here). Written from this app's
// callers, which only build an empty request; it only lets the code run.
package com.google.android.gms.ads;

/**
 * This stub carries nothing, while the SDK's request also holds keywords, a content URL and
 * extras.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
