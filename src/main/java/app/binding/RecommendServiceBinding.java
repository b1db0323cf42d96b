/*
 * Binds one server row layout: a LinearLayout root with two images and a title. bind checks
 * recommendIcon, recommendRegion and recommendTitle in order, throwing at the first absent id.
 * inflate produces the row detached, attaches it only when asked, then binds it.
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

import com.valtavo.planet.R;

/**
 * Binding for recommend_service, the server row that act_map includes as mapRecommendService.
 * region shows the ping tier icon, not a text.
 */
public final class RecommendServiceBinding implements ViewBinding {

    public final LinearLayout root;

    public final ImageView icon;

    public final ImageView region;

    public final TextView title;

    /**
     * icon and region are both ImageViews, so swapping them compiles but shows each image in the
     * other's place.
     */
    public RecommendServiceBinding(LinearLayout rootId, ImageView icon,
                                   ImageView region, TextView title) {
        this.root = rootId;
        this.icon = icon;

        this.region = region;

        this.title = title;
    }

    /**
     * Because region must be an ImageView, a layout that puts a TextView under recommendRegion
     * fails with ClassCastException, not with the missing-view error.
     */
    public static RecommendServiceBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        missingId:
        {
            id = R.id.recommendIcon;
            ImageView icon = ViewBindings.findChildViewById(view, id);
            if (icon != null) {
                id = R.id.recommendRegion;
                ImageView region = ViewBindings.findChildViewById(view, id);
                if (region != null) {
                    id = R.id.recommendTitle;
                    TextView title = ViewBindings.findChildViewById(view, id);
                    if (title != null) {
                        // The root must be a LinearLayout for this cast to succeed.
                        return new RecommendServiceBinding((LinearLayout) view, icon, region, title);
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RecommendServiceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent with attachToParent true throws NullPointerException at addView.
     */
    public static RecommendServiceBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the row layout params for that parent while leaving the
        // actual attach to the next step.
        View root = inflater.inflate(R.layout.recommend_service, parent, false);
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
