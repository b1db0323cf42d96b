/*
 * Binds the act_services layout: a LinearLayout with a close image, a RecyclerView, a refresh
 * image and a title. bind requires all four children and throws a NullPointerException naming the
 * first ID not found. inflate creates the layout, optionally adds it to a parent, and binds its
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.planet.R;

public final class ServiceBinding implements ViewBinding {

    public final LinearLayout root;

    public final ImageView close;

    /**
     * RecyclerView from androidx; bind only locates it and sets no adapter or layout manager.
     */
    public final RecyclerView list;

    public final ImageView refresh;

    public final TextView title;

    public ServiceBinding(LinearLayout rootId, ImageView close,
                          RecyclerView list, ImageView refresh,
                          TextView title) {
        this.root = rootId;
        this.close = close;

        this.list = list;

        this.refresh = refresh;

        this.title = title;
    }

    public static ServiceBinding bind(View view) {

        int id;
        // id is set before each lookup, so a null result leaves the block naming that view; for
        // example, a missing serviceRefresh after close and list were found yields serviceRefresh
        // in the message.
        missingId:
        {
            id = R.id.serviceClose;
            ImageView close = ViewBindings.findChildViewById(view, id);
            if (close != null) {
                id = R.id.serviceList;
                RecyclerView list = ViewBindings.findChildViewById(view, id);
                if (list != null) {
                    id = R.id.serviceRefresh;
                    ImageView refresh = ViewBindings.findChildViewById(view, id);
                    if (refresh != null) {
                        id = R.id.serviceTitle;
                        TextView title = ViewBindings.findChildViewById(view, id);
                        if (title != null) {
                            return new ServiceBinding((LinearLayout) view, close, list, refresh, title);
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ServiceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ServiceBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so root stays the layout itself; with attachToParent true,
        // parent must not be null.
        View root = inflater.inflate(R.layout.act_services, parent, false);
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
