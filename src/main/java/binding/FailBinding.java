/*
 * Resolves the act_fail layout into ten typed child views under a LinearLayout root, among them a
 * native ad TemplateView and a flag, ping icon, ip and name for a server. bind resolves them in
 * alphabetical id order, failClose through failToService, and throws on the first missing id, so a
 * bound instance is complete. Both inflate overloads inflate detached, attach only when asked, and
 * end in bind.
 */
package binding;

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

/**
 * Direct references to the views of act_fail. Every field is non-null when the instance comes
 * from bind.
 */
public final class FailBinding implements ViewBinding {

    public final LinearLayout root;

    public final ImageView failClose;

    public final TextView failMessage;

    public final TextView failTitle;

    public final TextView failToRetry;

    public final TextView failToService;

    /**
     * Found under failNative rather than an id matching the field name, so a layout edit must keep
     * that id.
     */
    public final TemplateView nativeAdView;

    public final ImageView pingIcon;

    public final ImageView serverFlag;

    public final TextView serverIp;

    public final TextView serverName;

    /**
     * Takes the views by position, without checks. Several parameters are TextViews, so swapping
     * two of them still compiles but wires the wrong views.
     */
    public FailBinding(LinearLayout rootId, ImageView failClose,
                       TextView failMessage, TextView failTitle,
                       TextView failToRetry, TextView failToService,
                       TemplateView nativeAdView, ImageView pingIcon,
                       ImageView serverFlag, TextView serverIp,
                       TextView serverName) {
        this.root = rootId;
        this.failClose = failClose;

        this.failMessage = failMessage;

        this.failTitle = failTitle;

        this.failToRetry = failToRetry;

        this.failToService = failToService;

        this.nativeAdView = nativeAdView;

        this.pingIcon = pingIcon;

        this.serverFlag = serverFlag;

        this.serverIp = serverIp;

        this.serverName = serverName;
    }

    /**
     * The lookup order differs from the constructor's parameter order: failTitle is looked up
     * eighth but passed third, so changing one order does not require changing the other. For
     * example, a layout without failServerIp passes five lookups and throws at the sixth, naming
     * failServerIp.
     */
    public static FailBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        missingId:
        {
            id = R.id.failClose;
            ImageView failClose = ViewBindings.findChildViewById(view, id);
            if (failClose != null) {
                id = R.id.failMessage;
                TextView failMessage = ViewBindings.findChildViewById(view, id);
                if (failMessage != null) {
                    id = R.id.failNative;
                    // A view of another class under failNative throws ClassCastException here
                    // instead of the missing-view error.
                    TemplateView nativeAdView = ViewBindings.findChildViewById(view, id);
                    if (nativeAdView != null) {
                        id = R.id.failPingIcon;
                        ImageView pingIcon = ViewBindings.findChildViewById(view, id);
                        if (pingIcon != null) {
                            id = R.id.failServerFlag;
                            ImageView serverFlag = ViewBindings.findChildViewById(view, id);
                            if (serverFlag != null) {
                                id = R.id.failServerIp;
                                TextView serverIp = ViewBindings.findChildViewById(view, id);
                                if (serverIp != null) {
                                    id = R.id.failServerName;
                                    TextView serverName = ViewBindings.findChildViewById(view, id);
                                    if (serverName != null) {
                                        id = R.id.failTitle;
                                        TextView failTitle = ViewBindings.findChildViewById(view, id);
                                        if (failTitle != null) {
                                            id = R.id.failToRetry;
                                            TextView failToRetry = ViewBindings.findChildViewById(view, id);
                                            if (failToRetry != null) {
                                                id = R.id.failToService;
                                                // failToService is the last lookup, so only a tree
                                                // holding all ten children reaches the return.
                                                TextView failToService = ViewBindings.findChildViewById(view, id);
                                                if (failToService != null) {
                                                    // The root must be a LinearLayout for this cast
                                                    // to succeed.
                                                    return new FailBinding((LinearLayout) view, failClose, failMessage, failTitle, failToRetry, failToService, nativeAdView, pingIcon, serverFlag, serverIp, serverName);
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
        // getResourceName returns the full package:type/name form, so the message names exactly
        // which layout id was absent.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FailBinding inflate(LayoutInflater inflater) {
        // Without a parent, layout params the root declares for a parent are dropped, since
        // nothing generates them.
        return inflate(inflater, null, false);
    }

    /**
     * A null parent with attachToParent true throws NullPointerException at addView.
     */
    public static FailBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root that parent's layout params
        // and returns the root itself, which bind needs in order to find the children.
        View root = inflater.inflate(R.layout.act_fail, parent, false);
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
