/*
 * Wraps the one-action dialog layout: its root, the message text and the action view. bind looks
 * up action before message and throws with the name of whichever is missing first. inflate
 * inflates detached, attaches only on request, and then binds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.planet.R;

/**
 * Binding for dialog_message: a message and one action.
 */
public final class DialogMessageBinding implements ViewBinding {

    public final LinearLayout root;

    public final TextView actionButton;

    public final TextView messageText;

    /**
     * Both children are TextViews, so passing them in the wrong order compiles but swaps message
     * and action.
     */
    public DialogMessageBinding(LinearLayout rootId, TextView actionButton,
                                TextView messageText) {
        this.root = rootId;
        this.actionButton = actionButton;

        this.messageText = messageText;
    }

    /**
     * If both views are absent, only action is reported; once it is added, the next bind reports
     * the missing message.
     */
    public static DialogMessageBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        missingId:
        {
            id = R.id.action;
            TextView actionButton = ViewBindings.findChildViewById(view, id);
            if (actionButton != null) {
                id = R.id.message;
                TextView messageText = ViewBindings.findChildViewById(view, id);
                if (messageText != null) {
                    // The root must be a LinearLayout for this cast to succeed.
                    return new DialogMessageBinding((LinearLayout) view, actionButton, messageText);
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static DialogMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent with attachToParent true throws NullPointerException at addView.
     */
    public static DialogMessageBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout's root, the view bind
        // expects.
        View root = inflater.inflate(R.layout.dialog_message, parent, false);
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
