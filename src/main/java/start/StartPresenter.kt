/*
 * Implements the splash contract on the shared base presenter, using its prefs to record that the
 * first install was reported.
 */
package start

import com.valtavo.planet.config.BasePresenter
import com.valtavo.planet.helper.PutDataHelper

class StartPresenter : BasePresenter<StartView>(), StartContract {

    /**
     * Clears the "first_install" flag StartAct checks, so the install is reported once.
     */
    override fun onInstalled() {
        // The flag is written before the report is sent, so it stays cleared even if reporting
        // throws.
        prefs.put("first_install", false)
        PutDataHelper.getInstance().reportEvent("first_install", -1, "")
    }
}
