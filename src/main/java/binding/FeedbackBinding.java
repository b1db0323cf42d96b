/*
 * Holds typed references to the views of the act_feedback layout and builds them from a view tree.
 * inflate inflates the layout, adds it to a parent only when asked, and hands the root to bind.
 * bind looks up each child by id in a fixed order and stops at the first one that is absent,
 * throwing with that view's resource name. The fields are final and set once in the constructor,
 * so a binding always refers to the tree it was made from.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.planet.R;

/**
 * Binding for act_feedback. feedbackType is a TextView that opens the type list; feedbackText is
 * where the user writes.
 */
public final class FeedbackBinding implements ViewBinding {

    /**
     * The layout's root, which getRoot returns; bind fills it with the view it was given, cast to
     * LinearLayout.
     */
    public final LinearLayout root;

    public final ImageView feedbackClose;

    public final TextView feedbackSub;

    public final EditText feedbackText;

    public final TextView feedbackTitle;

    public final TextView feedbackType;

    /**
     * Takes views that were already found, as they are; it does no lookups and no null checks.
     */
    public FeedbackBinding(LinearLayout rootId, ImageView feedbackClose,
                           TextView feedbackSub, EditText feedbackText,
                           TextView feedbackTitle, TextView feedbackType) {
        this.root = rootId;
        this.feedbackClose = feedbackClose;

        this.feedbackSub = feedbackSub;

        this.feedbackText = feedbackText;

        this.feedbackTitle = feedbackTitle;

        this.feedbackType = feedbackType;
    }

    public static FeedbackBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        // Labelled block around the nested ifs: success returns from inside it, so the code after
        // the block runs only when some lookup yielded null, and id still names that view.
        missingId:
        {
            // Lookups go close, sub, text, title, type; if both sub and type are missing, the
            // exception names sub because it comes first.
            id = R.id.feedbackClose;
            ImageView feedbackClose = ViewBindings.findChildViewById(view, id);
            if (feedbackClose != null) {
                id = R.id.feedbackSub;
                TextView feedbackSub = ViewBindings.findChildViewById(view, id);
                if (feedbackSub != null) {
                    id = R.id.feedbackText;
                    EditText feedbackText = ViewBindings.findChildViewById(view, id);
                    if (feedbackText != null) {
                        id = R.id.feedbackTitle;
                        TextView feedbackTitle = ViewBindings.findChildViewById(view, id);
                        if (feedbackTitle != null) {
                            id = R.id.feedbackType;
                            TextView feedbackType = ViewBindings.findChildViewById(view, id);
                            if (feedbackType != null) {
                                // The root must be a LinearLayout for this cast to succeed.
                                return new FeedbackBinding((LinearLayout) view, feedbackClose, feedbackSub, feedbackText, feedbackTitle, feedbackType);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id back into its full resource name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent, so the root's layout params from the XML are not resolved against
     * any container.
     */
    public static FeedbackBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent with attachToParent true throws NullPointerException at addView.
     */
    public static FeedbackBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the layout root rather than the
        // parent; a given parent only supplies layout params, and addView below does the
        // attaching.
        View root = inflater.inflate(R.layout.act_feedback, parent, false);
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
