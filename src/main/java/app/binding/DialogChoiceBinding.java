/*
 * Wraps the two-answer dialog layout's root and its three text views so callers reach the message
 * and both answer views directly. bind checks cancel, message and ok in that order and throws at
 * the first missing one. inflate always inflates detached, attaches only on request, then binds.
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
 * Binding for dialog_choice: a question and two answers. ChoiceDialog tells the answers apart by
 * the ids cancel and ok.
 */
public final class DialogChoiceBinding implements ViewBinding {

    public final LinearLayout root;

    public final TextView cancelButton;

    public final TextView messageText;

    public final TextView okButton;

    /**
     * Takes the views by position; cancelButton and okButton share a type, so swapping them
     * compiles but flips the two answers.
     */
    public DialogChoiceBinding(LinearLayout rootId, TextView cancelButton,
                               TextView messageText, TextView okButton) {
        this.root = rootId;
        this.cancelButton = cancelButton;

        this.messageText = messageText;

        this.okButton = okButton;
    }

    /**
     * An empty layout fails at the first lookup, so the exception names cancel even though message
     * and ok are absent too.
     */
    public static DialogChoiceBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        missingId:
        {
            id = R.id.cancel;
            TextView cancelButton = ViewBindings.findChildViewById(view, id);
            if (cancelButton != null) {
                id = R.id.message;
                TextView messageText = ViewBindings.findChildViewById(view, id);
                if (messageText != null) {
                    id = R.id.ok;
                    TextView okButton = ViewBindings.findChildViewById(view, id);
                    if (okButton != null) {
                        // The root must be a LinearLayout for this cast to succeed.
                        return new DialogChoiceBinding((LinearLayout) view, cancelButton, messageText, okButton);
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static DialogChoiceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent with attachToParent true throws NullPointerException at addView.
     */
    public static DialogChoiceBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With a parent given, the root gets layout params for that parent even though it is not
        // attached until addView.
        View root = inflater.inflate(R.layout.dialog_choice, parent, false);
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
