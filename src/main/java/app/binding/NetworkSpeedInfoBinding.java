/*
 * Binds the act_network_speed_info layout, a LinearLayout holding a close icon, a native ad
 * template and ten text views. inflate builds the layout and passes its root to bind. bind
 * searches for each child ID in a fixed sequence and stops at the first one it cannot find,
 * reporting it by resource name in a NullPointerException. When every child is present, the
 * constructor stores the references, and they stay fixed for the object's life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.valtavo.planet.R;

public final class NetworkSpeedInfoBinding implements ViewBinding {

    /**
     * Same object that bind received, cast to LinearLayout; getRoot exposes it for use as a
     * content view or for adding to a container.
     */
    public final LinearLayout root;

    public final TextView down;

    public final TextView google;

    public final ImageView close;

    /**
     * A TemplateView from the native templates library, looked up like any other child; bind does
     * not configure it.
     */
    public final TemplateView nativeAd;

    public final TextView infoTitle;

    public final TextView ip;

    public final TextView latency;

    public final TextView loss;

    public final TextView up;

    public final TextView usage;

    public final TextView wifi;

    /**
     * Takes the views in the same order bind finds them and stores them unchecked; bind invokes it
     * only after all lookups have returned non-null.
     */
    public NetworkSpeedInfoBinding(LinearLayout rootId, TextView down,
                                   TextView google, ImageView close,
                                   TemplateView nativeAd, TextView infoTitle,
                                   TextView ip, TextView latency,
                                   TextView loss, TextView up, TextView usage,
                                   TextView wifi) {
        this.root = rootId;
        this.down = down;

        this.google = google;

        this.close = close;

        this.nativeAd = nativeAd;

        this.infoTitle = infoTitle;

        this.ip = ip;

        this.latency = latency;

        this.loss = loss;

        this.up = up;

        this.usage = usage;

        this.wifi = wifi;
    }

    public static NetworkSpeedInfoBinding bind(View view) {

        int id;
        // The labelled block is left by falling through whenever a lookup yields null, and id
        // still holds that lookup's ID. For example, if down, google and close are present but
        // networkSpeedInfoNative is absent, the exception names networkSpeedInfoNative and no
        // later ID is checked.
        missingId:
        {
            id = R.id.networkSpeedDown;
            TextView down = ViewBindings.findChildViewById(view, id);
            if (down != null) {
                id = R.id.networkSpeedGoogle;
                TextView google = ViewBindings.findChildViewById(view, id);
                if (google != null) {
                    id = R.id.networkSpeedInfoClose;
                    ImageView close = ViewBindings.findChildViewById(view, id);
                    if (close != null) {
                        id = R.id.networkSpeedInfoNative;
                        TemplateView nativeAd = ViewBindings.findChildViewById(view, id);
                        if (nativeAd != null) {
                            id = R.id.networkSpeedInfoTitle;
                            TextView infoTitle = ViewBindings.findChildViewById(view, id);
                            if (infoTitle != null) {
                                id = R.id.networkSpeedIp;
                                TextView ip = ViewBindings.findChildViewById(view, id);
                                if (ip != null) {
                                    id = R.id.networkSpeedLatency;
                                    TextView latency = ViewBindings.findChildViewById(view, id);
                                    if (latency != null) {
                                        id = R.id.networkSpeedLoss;
                                        TextView loss = ViewBindings.findChildViewById(view, id);
                                        if (loss != null) {
                                            id = R.id.networkSpeedUp;
                                            TextView up = ViewBindings.findChildViewById(view, id);
                                            if (up != null) {
                                                id = R.id.networkSpeedUsage;
                                                TextView usage = ViewBindings.findChildViewById(view, id);
                                                if (usage != null) {
                                                    id = R.id.networkSpeedWifi;
                                                    TextView wifi = ViewBindings.findChildViewById(view, id);
                                                    if (wifi != null) {
                                                        // The cast to LinearLayout happens only after all
                                                        // eleven lookups succeed, so a wrong root type
                                                        // surfaces as a ClassCastException rather than the
                                                        // missing-view error.
                                                        return new NetworkSpeedInfoBinding((LinearLayout) view, down, google, close, nativeAd, infoTitle, ip, latency, loss, up, usage, wifi);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs only after a failed lookup; getResourceName gives the full resource name of the ID
        // that was not found.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static NetworkSpeedInfoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static NetworkSpeedInfoBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false and then calling addView keeps root pointing at the
        // inflated layout; when attaching, parent must be non-null.
        View root = inflater.inflate(R.layout.act_network_speed_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

}
