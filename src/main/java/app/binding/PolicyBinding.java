/*
 * Binds the act_policy layout, a LinearLayout with a close image and a WebView. bind requires both
 * children and throws a NullPointerException naming the first one missing. inflate builds the
 * layout and passes its root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.planet.R;

public final class PolicyBinding implements ViewBinding {

    public final LinearLayout root;

    public final ImageView close;

    public final WebView web;

    public PolicyBinding(LinearLayout rootId, ImageView close, WebView web) {
        this.root = rootId;
        this.close = close;

        this.web = web;
    }

    public static PolicyBinding bind(View view) {

        int id;
        // id keeps the ID of the current lookup, so if policyWeb is absent after policyClose was
        // found, the exception names policyWeb.
        missingId:
        {
            id = R.id.policyClose;
            ImageView close = ViewBindings.findChildViewById(view, id);
            if (close != null) {
                id = R.id.policyWeb;
                WebView web = ViewBindings.findChildViewById(view, id);
                if (web != null) {
                    return new PolicyBinding((LinearLayout) view, close, web);
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PolicyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PolicyBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Not attached by the inflater; a true attachToParent adds root to parent afterwards,
        // which must then be non-null.
        View root = inflater.inflate(R.layout.act_policy, parent, false);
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
