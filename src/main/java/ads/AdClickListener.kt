/*
 * Ties ad clicks to the screen in front, holding it weakly so this listener does not keep a closed
 * screen alive.
 */
package ads

import android.app.Activity
import com.valtavo.planet.helper.AdHelper
import java.lang.ref.WeakReference

/**
 * Registered by the screen in front (BaseAct.onResume) so an ad click is tied to it; released when
 * the click has taken the user away (BaseAct.onStop).
 */
class AdClickListener(activity: Activity) {
    private val screen = WeakReference(activity)

    /** Name of the screen the last click left from, null before any click. */
    var clickedFrom: String? = null

    fun onAdClicked() {
        clickedFrom = screen.get()?.localClassName
    }

    fun release() {
        screen.clear()
        // The identity check leaves a listener registered by a newer screen in place.
        if (AdHelper.instance.clickListener === this) {
            AdHelper.instance.clickListener = null
        }
    }
}
