/*
 * Provides typed handles on seven views inside the start layout, including a Lottie animation view
 * and the two overlapping groups. bind resolves them from startAnimation to startPolicy in
 * alphabetical id order and throws on the first absent id. The inflate overloads create the layout
 * unattached, optionally add it to a parent, and always finish through bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.valtavo.planet.R;

/**
 * Direct references to the views of act_start, whose root is a FrameLayout holding the loading
 * group and the first-open group on top of each other.
 */
public final class StartBinding implements ViewBinding {

    public final FrameLayout root;

    public final LottieAnimationView animationView;

    public final ImageView arrowView;

    public final ImageView closeView;

    public final LinearLayout contentView;

    public final TextView firstOpenView;

    public final LinearLayout loadingView;

    public final TextView policyView;

    /**
     * Takes the views by position without checks; the two ImageViews, the two LinearLayouts and
     * the two TextViews can each be swapped and still compile.
     */
    public StartBinding(FrameLayout rootId, LottieAnimationView animationView,
                        ImageView arrowView, ImageView closeView,
                        LinearLayout contentView, TextView firstOpenView,
                        LinearLayout loadingView, TextView policyView) {
        this.root = rootId;
        this.animationView = animationView;

        this.arrowView = arrowView;

        this.closeView = closeView;

        this.contentView = contentView;

        this.firstOpenView = firstOpenView;

        this.loadingView = loadingView;

        this.policyView = policyView;
    }

    /**
     * For example, a tree without startContent passes three lookups and throws at the fourth
     * naming startContent, without checking startFirstOpen, startLoading or startPolicy.
     */
    public static StartBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        missingId:
        {
            id = R.id.startAnimation;
            // animationView must be a LottieAnimationView; a plain view under startAnimation
            // throws ClassCastException here rather than the missing-view error.
            LottieAnimationView animationView = ViewBindings.findChildViewById(view, id);
            if (animationView != null) {
                id = R.id.startArrow;
                ImageView arrowView = ViewBindings.findChildViewById(view, id);
                if (arrowView != null) {
                    id = R.id.startClose;
                    ImageView closeView = ViewBindings.findChildViewById(view, id);
                    if (closeView != null) {
                        id = R.id.startContent;
                        // contentView and loadingView share a type but come from different ids, so
                        // each stays tied to its own group only while those ids stay distinct in
                        // the layout.
                        LinearLayout contentView = ViewBindings.findChildViewById(view, id);
                        if (contentView != null) {
                            id = R.id.startFirstOpen;
                            TextView firstOpenView = ViewBindings.findChildViewById(view, id);
                            if (firstOpenView != null) {
                                id = R.id.startLoading;
                                LinearLayout loadingView = ViewBindings.findChildViewById(view, id);
                                if (loadingView != null) {
                                    id = R.id.startPolicy;
                                    TextView policyView = ViewBindings.findChildViewById(view, id);
                                    if (policyView != null) {
                                        // The root must be a FrameLayout for this cast to succeed.
                                        return new StartBinding((FrameLayout) view, animationView, arrowView, closeView, contentView, firstOpenView, loadingView, policyView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static StartBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent with attachToParent true throws NullPointerException at addView.
     */
    public static StartBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated with parent only for layout params; attaching happens below, once,
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.act_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

}
