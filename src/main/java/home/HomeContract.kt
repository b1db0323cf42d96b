/*
 * Adds to the shared presenter calls the one that fetches a server's VPN profile for the main
 * screen.
 */
package home

import app.callback.DataCallback
import app.callback.IntegerCallback
import mvp.AdController

/**
 * Main screen contract. getProfile fetches the VPN profile of a server; a renewed token is
 * reported as onTokenRenewed(6).
 */
interface HomeContract : AdController<HomeView> {
    fun getProfile(serverId: Long, tokenListener: IntegerCallback, resultListener: DataCallback)
}
