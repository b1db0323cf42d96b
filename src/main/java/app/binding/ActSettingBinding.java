/*
 * Gives the settings screen typed, non-null handles on its root and five child views, found once
 * instead of through repeated lookups. inflate always builds the tree detached, then adds it to
 * the parent if asked, and both inflate paths end in bind. bind searches the children in a fixed
 * order and fails on the first absent one, so a returned instance always has every field set.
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
 * Binding for act_setting. SetAct routes clicks by the ids behind these fields.
 */
public final class ActSettingBinding implements ViewBinding {

    public final LinearLayout root;

    public final ImageView close;

    public final TextView feedback;

    public final TextView policy;

    public final TextView tell;

    public final TextView version;

    public ActSettingBinding(LinearLayout rootId, ImageView close,
                             TextView feedback, TextView policy,
                             TextView tell, TextView version) {
        this.root = rootId;
        this.close = close;

        this.feedback = feedback;

        this.policy = policy;

        this.tell = tell;

        this.version = version;
    }

    /**
     * For example, a tree that has setClose and setFeedback but no setPolicy stops at the third
     * lookup and throws with setPolicy's full resource name, without looking for setTell or
     * setVersion.
     */
    public static ActSettingBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        missingId:
        {
            id = R.id.setClose;
            // findChildViewById hands the view back as the variable's type, so a view of another
            // class under this id fails with ClassCastException rather than returning null.
            ImageView close = ViewBindings.findChildViewById(view, id);
            if (close != null) {
                id = R.id.setFeedback;
                TextView feedback = ViewBindings.findChildViewById(view, id);
                if (feedback != null) {
                    id = R.id.setPolicy;
                    TextView policy = ViewBindings.findChildViewById(view, id);
                    if (policy != null) {
                        id = R.id.setTell;
                        TextView tell = ViewBindings.findChildViewById(view, id);
                        if (tell != null) {
                            id = R.id.setVersion;
                            TextView version = ViewBindings.findChildViewById(view, id);
                            if (version != null) {
                                // The root must be a LinearLayout for this cast to succeed.
                                return new ActSettingBinding((LinearLayout) view, close, feedback, policy, tell, version);
                            }
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ActSettingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent with attachToParent true throws NullPointerException at addView.
     */
    public static ActSettingBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the root get layout params suited to it, while false keeps the root
        // itself as the result that bind must receive.
        View root = inflater.inflate(R.layout.act_setting, parent, false);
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
