/*
 * Wraps the views of the act_map layout in one object of final, typed references. inflate creates
 * the layout and hands its root to bind. bind looks up each required child by ID in a fixed order
 * and binds the included recommendation section through RecommendServiceBinding. It then passes
 * everything to the constructor. The first ID that is not found ends the search with a
 * NullPointerException naming it. Once built, the object only holds references, and getRoot
 * returns the same LinearLayout that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valtavo.planet.R;

public final class MapBinding implements ViewBinding {

    /**
     * The view given to bind, cast to LinearLayout and returned by getRoot, so the layout's top
     * element must be a LinearLayout or bind fails with a ClassCastException.
     */
    public final LinearLayout root;

    public final TextView city;

    public final ImageView close;

    public final TextView country;

    public final ImageView icon;

    public final TextView lat;

    public final TextView lng;

    public final LinearLayout recommend;

    /**
     * A nested binding built from the child with ID mapRecommendService rather than a plain view,
     * so that section's own children are reached through this object.
     */
    public final RecommendServiceBinding recommendService;

    public final TextView region;

    public final TextView title;

    public final WebView mapView;

    public final ImageView viewNoClick;

    /**
     * Stores the references as given without checking them; bind calls it only after every lookup
     * has returned a non-null view.
     */
    public MapBinding(LinearLayout rootId, TextView city, ImageView close,
                      TextView country, ImageView icon, TextView lat,
                      TextView lng, LinearLayout recommend,
                      RecommendServiceBinding recommendService, TextView region,
                      TextView title, WebView mapView, ImageView viewNoClick) {
        this.root = rootId;
        this.city = city;

        this.close = close;

        this.country = country;

        this.icon = icon;

        this.lat = lat;

        this.lng = lng;

        this.recommend = recommend;

        this.recommendService = recommendService;

        this.region = region;

        this.title = title;

        this.mapView = mapView;

        this.viewNoClick = viewNoClick;
    }

    public static MapBinding bind(View view) {

        // Holds the ID being looked up at each step. When a lookup returns null, control falls out
        // of the labelled block with this still set, so the error names the first missing view.
        // For example, if mapCity and mapClose are found but mapCountry is not, id is
        // R.id.mapCountry when the message is built.
        int id;
        missingId:
        {
            id = R.id.mapCity;
            TextView city = ViewBindings.findChildViewById(view, id);
            if (city != null) {
                id = R.id.mapClose;
                ImageView close = ViewBindings.findChildViewById(view, id);
                if (close != null) {
                    id = R.id.mapCountry;
                    TextView country = ViewBindings.findChildViewById(view, id);
                    if (country != null) {
                        id = R.id.mapIcon;
                        ImageView icon = ViewBindings.findChildViewById(view, id);
                        if (icon != null) {
                            id = R.id.mapLat;
                            TextView lat = ViewBindings.findChildViewById(view, id);
                            if (lat != null) {
                                id = R.id.mapLng;
                                TextView lng = ViewBindings.findChildViewById(view, id);
                                if (lng != null) {
                                    id = R.id.mapRecommend;
                                    LinearLayout recommend = ViewBindings.findChildViewById(view, id);
                                    if (recommend != null) {
                                        id = R.id.mapRecommendService;
                                        // Fetched as a plain View because it is handed to
                                        // RecommendServiceBinding.bind as that binding's own root.
                                        // Any exception from that call propagates before mapRegion
                                        // and the later IDs are checked.
                                        View mapRecommendService = ViewBindings.findChildViewById(view, id);
                                        if (mapRecommendService != null) {
                                            RecommendServiceBinding binding = RecommendServiceBinding.bind(mapRecommendService);
                                            id = R.id.mapRegion;
                                            TextView region = ViewBindings.findChildViewById(view, id);
                                            if (region != null) {
                                                id = R.id.mapTitle;
                                                TextView title = ViewBindings.findChildViewById(view, id);
                                                if (title != null) {
                                                    id = R.id.mapView;
                                                    WebView mapView = ViewBindings.findChildViewById(view, id);
                                                    if (mapView != null) {
                                                        id = R.id.mapViewNoClick;
                                                        ImageView viewNoClick = ViewBindings.findChildViewById(view, id);
                                                        if (viewNoClick != null) {
                                                            return new MapBinding((LinearLayout) view, city, close, country, icon, lat, lng, recommend, binding, region, title, mapView, viewNoClick);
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
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the numeric ID into
        // its package:type/name form for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MapBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MapBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false even when attaching is requested, so the returned
        // view is the layout's own root rather than parent; a non-null parent still supplies
        // layout parameters.
        View root = inflater.inflate(R.layout.act_map, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

}
