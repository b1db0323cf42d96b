/*
 * Binds the home screen layout: a LinearLayout root holding seven texts, an image and a nested
 * LinearLayout. bind visits the ids in alphabetical order, homeConnect through homeState, and
 * throws at the first one the tree lacks, so any returned instance is complete. Both inflate
 * overloads inflate without attaching, attach by hand when asked, and pass the result to bind.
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
 * Binding for act_home. Every field is non-null when the instance is built by bind.
 */
public final class HomeBinding implements ViewBinding {

    public final LinearLayout root;

    public final TextView connect;

    public final ImageView flag;

    public final TextView map;

    public final TextView name;

    public final TextView report;

    public final LinearLayout server;

    public final TextView setting;

    public final TextView speed;

    public final TextView state;

    /**
     * Takes the views by position with no checks; seven parameters are TextViews, so a swap among
     * them compiles and wires the wrong view.
     */
    public HomeBinding(LinearLayout rootId, TextView connect, ImageView flag, TextView map,
                       TextView name, TextView report, LinearLayout server, TextView setting,
                       TextView speed, TextView state) {
        this.root = rootId;
        this.connect = connect;

        this.flag = flag;

        this.map = map;

        this.name = name;

        this.report = report;

        this.server = server;

        this.setting = setting;

        this.speed = speed;

        this.state = state;
    }

    /**
     * For example, a layout without homeSpeed passes seven lookups and throws at the eighth with
     * homeSpeed's full resource name; homeState is never searched in that case.
     */
    public static HomeBinding bind(View view) {

        // Holds the id of the current lookup, which the exception reports when that view is
        // missing.
        int id;
        missingId:
        {
            id = R.id.homeConnect;
            TextView connect = ViewBindings.findChildViewById(view, id);
            if (connect != null) {
                id = R.id.homeFlag;
                ImageView flag = ViewBindings.findChildViewById(view, id);
                if (flag != null) {
                    id = R.id.homeMap;
                    TextView map = ViewBindings.findChildViewById(view, id);
                    if (map != null) {
                        id = R.id.homeName;
                        TextView name = ViewBindings.findChildViewById(view, id);
                        if (name != null) {
                            id = R.id.homeReport;
                            TextView report = ViewBindings.findChildViewById(view, id);
                            if (report != null) {
                                id = R.id.homeServer;
                                // server must be a LinearLayout: a view of another class under
                                // homeServer throws ClassCastException here instead of reaching
                                // the null check.
                                LinearLayout server = ViewBindings.findChildViewById(view, id);
                                if (server != null) {
                                    id = R.id.homeSetting;
                                    TextView setting = ViewBindings.findChildViewById(view, id);
                                    if (setting != null) {
                                        id = R.id.homeSpeed;
                                        TextView speed = ViewBindings.findChildViewById(view, id);
                                        if (speed != null) {
                                            id = R.id.homeState;
                                            TextView state = ViewBindings.findChildViewById(view, id);
                                            if (state != null) {
                                                // Casting view itself means act_home's root must be
                                                // a LinearLayout, or binding ends in
                                                // ClassCastException.
                                                return new HomeBinding((LinearLayout) view, connect, flag, map, name, report, server, setting, speed, state);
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
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static HomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must be non-null, since addView is called on it.
     */
    public static HomeBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.act_home, parent, false);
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
