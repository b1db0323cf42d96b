/*
 * Reads the name of the current Wi-Fi network through the app-wide context, falling back to "--".
 */
package utils

import android.content.Context
import android.net.wifi.WifiManager
import com.valtavo.planet.application.PlanetApp

object NetworkUtils {
    /**
     * The SSID of the Wi-Fi the device is on, without its quotes; "--" when there is none or the
     * system hides it.
     */
    @JvmStatic
    fun getWifiName(): String {
        val wifiManager = PlanetApp.getInstance().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager? ?: return "--"
        // Quotes are stripped first, so a quoted SSID such as "Home" becomes Home; after that an
        // empty result or the system's <unknown ssid> placeholder both become "--".
        val ssid = wifiManager.connectionInfo?.ssid?.replace("\"", "") ?: return "--"
        if (ssid.isEmpty() || ssid == "<unknown ssid>") return "--"
        return ssid
    }
}
