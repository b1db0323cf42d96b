/*
 * Creates the AppState singleton and stores the device's ANDROID_ID in PutDataHelper; the class
 * has no instances, only the static install.
 */
package init;

import android.content.Context;
import android.provider.Settings;

import com.valtavo.planet.helper.PutDataHelper;

import app.state.AppState;

/**
 * Sets up, from attachBaseContext, what the app's later code reads but nothing else fills: the
 * shared state objects, and the device's hardware id that ad-click reports carry.
 */
public final class AppInstaller {

    private AppInstaller() {
    }

    public static void install(Context context) {
        // Called only to create the instance; the result is not used.
        AppState.getInstance();
        String hardwareId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id is stored as an empty string, so no null is passed on from here.
        PutDataHelper.getInstance().setHardwareId(hardwareId == null ? "" : hardwareId);
    }
}
