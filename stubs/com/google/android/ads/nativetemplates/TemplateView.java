// Stand-in for the native ad template view (com.google.android.ads.nativetemplates, not served
// here). It draws the ad as one line of text, with no template styling and no custom layout
// attributes. Written from this app's callers; it only lets the code run.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a native ad as a TextView child: the headline, then the call to action, dark text on a
 * light background. A click on the text is a click on the ad.
 */
public class TemplateView extends FrameLayout {

    private NativeAd nativeAd;
    private int condition;
    private TextView adText;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the ad (a null ad clears the view) and keeps the ad place's click condition. The ad's
     * paid event fires the first time the ad is shown anywhere.
     */
    public void setNativeAd(NativeAd ad, int condition) {
        this.nativeAd = ad;
        // The SDK's TemplateView.setNativeAd takes only the ad, so the click condition kept here
        // has no counterpart there.
        this.condition = condition;
        if (ad == null) {
            if (adText != null) {
                adText.setText("");
                adText.setOnClickListener(null);
            }
            return;
        }
        if (adText == null) {
            adText = new TextView(getContext());
            adText.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            adText.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
            adText.setGravity(Gravity.CENTER_VERTICAL);
            int pad = Math.round(8 * getResources().getDisplayMetrics().density);
            adText.setPadding(pad, pad, pad, pad);
            addView(adText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        adText.setText(ad.getHeadline() + "\n" + ad.getCallToAction());
        adText.setOnClickListener(v -> ad.performClick());
        ad.markShown();
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /** The click condition passed with the ad last shown. */
    public int getCondition() {
        return condition;
    }
}
