// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (not served here). Written from this
// app's callers; the options are accepted and not used.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    public static final int ADCHOICES_TOP_LEFT = 0;

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        /**
         * Both setters ignore their arguments in this stub, unlike the SDK, whose built options
         * keep them.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
