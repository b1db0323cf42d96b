/*
 * Binds the act_over layout, whose top element is a RelativeLayout, to seventeen typed child
 * references: images, text views, a Lottie animation, a native ad template, a Chronometer and a
 * LinearLayout. bind walks the child IDs alphabetically by name and stops at the first one it
 * cannot find, throwing a NullPointerException with that ID's resource name. inflate creates the
 * layout without attaching it through the inflater, optionally adds it to a parent itself, and
 * then calls bind. The finished object only holds the references; getRoot returns the
 * RelativeLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.ads.nativetemplates.TemplateView;
import com.valtavo.planet.R;

public final class OverBinding implements ViewBinding {

    /**
     * Typed as RelativeLayout, unlike the LinearLayout roots of the other bindings here; bind
     * casts the incoming view to it, so a different top element throws ClassCastException.
     */
    public final RelativeLayout root;

    public final LottieAnimationView anim;

    public final ImageView close;

    public final TextView desc;

    public final TextView down;

    public final TextView downTip;

    public final ImageView icon;

    public final ImageView img;

    public final TextView ip;

    public final TextView name;

    public final TemplateView nativeAd;

    /**
     * A Chronometer, while time2 is a plain TextView; both are required and looked up separately.
     */
    public final Chronometer time;

    public final TextView time2;

    public final ImageView tip;

    public final TextView title;

    public final TextView up;

    public final TextView upTip;

    /**
     * Found under R.id.topView, the one ID in this class without the over prefix; it is required
     * like the rest.
     */
    public final LinearLayout topView;

    /**
     * Receives the views in the order bind finds them and keeps them as they are; bind calls it
     * only when none is null.
     */
    public OverBinding(RelativeLayout rootId, LottieAnimationView anim,
                       ImageView close, TextView desc, TextView down,
                       TextView downTip, ImageView icon, ImageView img,
                       TextView ip, TextView name, TemplateView nativeAd,
                       Chronometer time, TextView time2, ImageView tip,
                       TextView title, TextView up, TextView upTip,
                       LinearLayout topView) {
        this.root = rootId;
        this.anim = anim;

        this.close = close;

        this.desc = desc;

        this.down = down;

        this.downTip = downTip;

        this.icon = icon;

        this.img = img;

        this.ip = ip;

        this.name = name;

        this.nativeAd = nativeAd;

        this.time = time;

        this.time2 = time2;

        this.tip = tip;

        this.title = title;

        this.up = up;

        this.upTip = upTip;

        this.topView = topView;
    }

    public static OverBinding bind(View view) {

        // Remembers the ID of the current lookup. A null from any lookup skips the remaining
        // nested checks and leaves the labelled block with id unchanged. For example, if overAnim
        // through overImg are found but overIp is missing, the message names overIp and overName
        // onward are never looked up.
        int id;
        missingId:
        {
            id = R.id.overAnim;
            LottieAnimationView anim = ViewBindings.findChildViewById(view, id);
            if (anim != null) {
                id = R.id.overClose;
                ImageView close = ViewBindings.findChildViewById(view, id);
                if (close != null) {
                    id = R.id.overDesc;
                    TextView desc = ViewBindings.findChildViewById(view, id);
                    if (desc != null) {
                        id = R.id.overDown;
                        TextView down = ViewBindings.findChildViewById(view, id);
                        if (down != null) {
                            id = R.id.overDownTip;
                            TextView downTip = ViewBindings.findChildViewById(view, id);
                            if (downTip != null) {
                                id = R.id.overIcon;
                                ImageView icon = ViewBindings.findChildViewById(view, id);
                                if (icon != null) {
                                    id = R.id.overImg;
                                    ImageView img = ViewBindings.findChildViewById(view, id);
                                    if (img != null) {
                                        id = R.id.overIp;
                                        TextView ip = ViewBindings.findChildViewById(view, id);
                                        if (ip != null) {
                                            id = R.id.overName;
                                            TextView name = ViewBindings.findChildViewById(view, id);
                                            if (name != null) {
                                                id = R.id.overNative;
                                                TemplateView nativeAd = ViewBindings.findChildViewById(view, id);
                                                if (nativeAd != null) {
                                                    id = R.id.overTime;
                                                    // The declared type of the local decides the view
                                                    // class that the generic findChildViewById returns;
                                                    // if the view under overTime is not a Chronometer,
                                                    // the assignment throws ClassCastException instead
                                                    // of yielding null.
                                                    Chronometer time = ViewBindings.findChildViewById(view, id);
                                                    if (time != null) {
                                                        id = R.id.overTime2;
                                                        TextView time2 = ViewBindings.findChildViewById(view, id);
                                                        if (time2 != null) {
                                                            id = R.id.overTip;
                                                            ImageView tip = ViewBindings.findChildViewById(view, id);
                                                            if (tip != null) {
                                                                id = R.id.overTitle;
                                                                TextView title = ViewBindings.findChildViewById(view, id);
                                                                if (title != null) {
                                                                    id = R.id.overUp;
                                                                    TextView up = ViewBindings.findChildViewById(view, id);
                                                                    if (up != null) {
                                                                        id = R.id.overUpTip;
                                                                        TextView upTip = ViewBindings.findChildViewById(view, id);
                                                                        if (upTip != null) {
                                                                            id = R.id.topView;
                                                                            LinearLayout topView = ViewBindings.findChildViewById(view, id);
                                                                            if (topView != null) {
                                                                                // Reached only when all seventeen children were
                                                                                // found; the order of arguments here has to match
                                                                                // the constructor's parameters, because several
                                                                                // neighbours share the TextView type.
                                                                                return new OverBinding((RelativeLayout) view, anim, close, desc, down, downTip, icon, img, ip, name, nativeAd, time, time2, tip, title, up, upTip, topView);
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
            }
        }
        // Converts the numeric ID left in id into its full resource name for the exception
        // message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static OverBinding inflate(LayoutInflater inflater) {
        // No parent is given, so the root gets no container layout parameters and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    public static OverBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is the inflated layout itself; a true
        // attachToParent then adds it manually and requires a non-null parent.
        View root = inflater.inflate(R.layout.act_over, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public RelativeLayout getRoot() {
        return root;
    }

}
