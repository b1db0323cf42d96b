/*
 * Binds the act_report layout, a LinearLayout with fifteen required children: images, text views,
 * a native ad template and a Chronometer. inflate builds the layout and calls bind on its root.
 * bind tries each child ID alphabetically by name, and the first one it cannot find ends the
 * search with a NullPointerException naming that resource. When all are present, the constructor
 * keeps the references, which never change afterwards; getRoot gives back the LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.valtavo.planet.R;

public final class ReportBinding implements ViewBinding {

    /**
     * The view bind was called with, cast to LinearLayout; a root of another type fails that cast.
     */
    public final LinearLayout root;

    public final ImageView close;

    public final TextView down;

    public final ImageView icon;

    public final TextView ip;

    public final TextView latency;

    public final TextView name;

    public final TemplateView nativeAd;

    public final TextView port;

    public final TextView protocol;

    /**
     * A Chronometer rather than a TextView, so the element under reportTime must be one or the
     * lookup's assignment fails.
     */
    public final Chronometer time;

    public final TextView title;

    public final TextView up;

    public final TextView usage;

    public final TextView v4;

    public final TextView v6;

    /**
     * Stores each argument unchecked; bind passes the views in this parameter order once every
     * lookup has succeeded.
     */
    public ReportBinding(LinearLayout rootId, ImageView close, TextView down,
                         ImageView icon, TextView ip, TextView latency,
                         TextView name, TemplateView nativeAd, TextView port,
                         TextView protocol, Chronometer time, TextView title,
                         TextView up, TextView usage, TextView v4,
                         TextView v6) {
        this.root = rootId;
        this.close = close;

        this.down = down;

        this.icon = icon;

        this.ip = ip;

        this.latency = latency;

        this.name = name;

        this.nativeAd = nativeAd;

        this.port = port;

        this.protocol = protocol;

        this.time = time;

        this.title = title;

        this.up = up;

        this.usage = usage;

        this.v4 = v4;

        this.v6 = v6;
    }

    public static ReportBinding bind(View view) {

        int id;
        // Each step stores the next ID in id before searching. If a search returns null, the
        // nested checks end, control leaves the labelled block, and id still names the missing
        // view. For example, with reportClose through reportName found but reportNative missing,
        // the error names reportNative.
        missingId:
        {
            id = R.id.reportClose;
            ImageView close = ViewBindings.findChildViewById(view, id);
            if (close != null) {
                id = R.id.reportDown;
                TextView down = ViewBindings.findChildViewById(view, id);
                if (down != null) {
                    id = R.id.reportIcon;
                    ImageView icon = ViewBindings.findChildViewById(view, id);
                    if (icon != null) {
                        id = R.id.reportIp;
                        TextView ip = ViewBindings.findChildViewById(view, id);
                        if (ip != null) {
                            id = R.id.reportLatency;
                            TextView latency = ViewBindings.findChildViewById(view, id);
                            if (latency != null) {
                                id = R.id.reportName;
                                TextView name = ViewBindings.findChildViewById(view, id);
                                if (name != null) {
                                    id = R.id.reportNative;
                                    TemplateView nativeAd = ViewBindings.findChildViewById(view, id);
                                    if (nativeAd != null) {
                                        id = R.id.reportPort;
                                        TextView port = ViewBindings.findChildViewById(view, id);
                                        if (port != null) {
                                            id = R.id.reportProtocol;
                                            TextView protocol = ViewBindings.findChildViewById(view, id);
                                            if (protocol != null) {
                                                id = R.id.reportTime;
                                                // findChildViewById is generic, so the cast to
                                                // Chronometer happens at this assignment; a view of
                                                // another class under reportTime throws
                                                // ClassCastException here.
                                                Chronometer time = ViewBindings.findChildViewById(view, id);
                                                if (time != null) {
                                                    id = R.id.reportTitle;
                                                    TextView title = ViewBindings.findChildViewById(view, id);
                                                    if (title != null) {
                                                        id = R.id.reportUp;
                                                        TextView up = ViewBindings.findChildViewById(view, id);
                                                        if (up != null) {
                                                            id = R.id.reportUsage;
                                                            TextView usage = ViewBindings.findChildViewById(view, id);
                                                            if (usage != null) {
                                                                id = R.id.reportV4;
                                                                TextView v4 = ViewBindings.findChildViewById(view, id);
                                                                if (v4 != null) {
                                                                    id = R.id.reportV6;
                                                                    TextView v6 = ViewBindings.findChildViewById(view, id);
                                                                    if (v6 != null) {
                                                                        // Reached only with all fifteen children non-null;
                                                                        // several arguments are TextViews, so swapping two
                                                                        // here would compile but bind the wrong views.
                                                                        return new ReportBinding((LinearLayout) view, close, down, icon, ip, latency, name, nativeAd, port, protocol, time, title, up, usage, v4, v6);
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
                    }
                }
            }
        }
        // Only reached after a failed lookup; getResourceName gives the readable name of the ID
        // held in id.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ReportBinding inflate(LayoutInflater inflater) {
        // Passes a null parent, so no container layout parameters apply and the root is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    public static ReportBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Never attached by the inflater, so bind always receives the layout's own root; attaching
        // is done manually below and needs a non-null parent.
        View root = inflater.inflate(R.layout.act_report, parent, false);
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
