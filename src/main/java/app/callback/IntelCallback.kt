/*
 * Delivers a success flag and an optional MapIntel result to listeners.
 */
package app.callback

import com.valtavo.planet.data.MapIntel

interface IntelCallback {
    fun callBack(
        isSuccess: Boolean, data: MapIntel? = null
    )
}
