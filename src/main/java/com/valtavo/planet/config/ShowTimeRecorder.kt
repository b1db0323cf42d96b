/*
 * Stamps lastShowTime with the current time on every result, success or failure.
 */
package com.valtavo.planet.config

import app.callback.ToggleCallback
import app.state.AppState

class ShowTimeRecorder : ToggleCallback{
    override fun onToggle(data: Boolean) {
        AppState.instance.lastShowTime = System.currentTimeMillis()
    }
}
