/*
 * Adds onInstalled to the ad-controller contract that the splash presenter must meet.
 */
package start

import mvp.AdController

/**
 * The splash screen's presenter: the shared backend calls, plus the first-install record.
 */
interface StartContract : AdController<StartView> {
    fun onInstalled()
}
