/*
 * Binds the act_network_speed layout. inflate creates it, and bind checks for five required
 * children in order: animation, close icon, native ad template, result text and title. It then
 * builds an object holding them together with the LinearLayout root. A missing child stops the
 * search at that point and raises a NullPointerException naming its resource ID.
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.ads.nativetemplates.TemplateView;
import com.valtavo.planet.R;

public final class NetworkSpeedBinding implements ViewBinding {

    /**
     * Root view passed to bind, cast to LinearLayout and returned by getRoot.
     */
    public final LinearLayout root;

    public final LottieAnimationView animation;

    public final ImageView close;

    public final TemplateView nativeAd;

    public final TextView result;

    public final TextView title;

    public NetworkSpeedBinding(LinearLayout rootId, LottieAnimationView anim,
                               ImageView close, TemplateView nativeAd, TextView result,
                               TextView title) {
        this.root = rootId;
        this.animation = anim;

        this.close = close;

        this.nativeAd = nativeAd;

        this.result = result;

        this.title = title;
    }

    public static NetworkSpeedBinding bind(View view) {

        // Tracks the ID under lookup; a null result leaves the labelled block with it unchanged,
        // so the message names the first missing view, for example networkSpeedNative if anim and
        // close were found.
        int id;
        missingId:
        {
            id = R.id.networkSpeedAnim;
            LottieAnimationView anim = ViewBindings.findChildViewById(view, id);
            if (anim != null) {
                id = R.id.networkSpeedClose;
                ImageView close = ViewBindings.findChildViewById(view, id);
                if (close != null) {
                    id = R.id.networkSpeedNative;
                    TemplateView nativeAd = ViewBindings.findChildViewById(view, id);
                    if (nativeAd != null) {
                        id = R.id.networkSpeedResult;
                        TextView result = ViewBindings.findChildViewById(view, id);
                        if (result != null) {
                            id = R.id.networkSpeedTitle;
                            TextView title = ViewBindings.findChildViewById(view, id);
                            if (title != null) {
                                return new NetworkSpeedBinding((LinearLayout) view, anim, close, nativeAd, result, title);
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static NetworkSpeedBinding inflate(LayoutInflater inflater) {
        // Inflating with no parent gives the root no layout parameters from a container, and
        // nothing is attached; the caller adds it where needed.
        return inflate(inflater, null, false);
    }

    public static NetworkSpeedBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by hand below instead of through inflate, so root is always
        // the inflated layout that bind expects.
        View root = inflater.inflate(R.layout.act_network_speed, parent, false);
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
