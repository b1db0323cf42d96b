/*
 * Every ad predicate compares the one state field with a single constant, so each is true in
 * exactly one of IDLE, CONNECTING and CONNECTED. setState accepts any int, and a state outside 0
 * to 2 makes all of them false. policy is the shared instance; formatBytes is a separate text
 * helper that reads no state.
 */
package app.state;

import android.content.res.Resources;

import com.valtavo.planet.R;

import java.util.Locale;

/**
 * The VPN connection state, set by HomeAct from the VPN host's reports, and the views of it that
 * the screens' ad rules read: enabled, business, interstitial and limited while connected,
 * standard and native while idle, blocked while a connection is being made.
 */
public class AdPolicyHolder {

    public static final int IDLE = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    public static final AdPolicyHolder policy = new AdPolicyHolder();

    /**
     * volatile makes a state set on one thread visible to readers on other threads without
     * locking.
     */
    private volatile int state = IDLE;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isEnabled() {
        return isConnected();
    }

    public boolean isBusiness() {
        return isConnected();
    }

    public boolean isInterstitial() {
        return isConnected();
    }

    public boolean isLimited() {
        return isConnected();
    }

    public boolean isStandard() {
        return state == IDLE;
    }

    public boolean isNative() {
        return state == IDLE;
    }

    public boolean isBlocked() {
        return state == CONNECTING;
    }

    /**
     * A byte count in readable units (1024 steps), e.g. 1536 gives "1.5 KB"; with speed it reads
     * per second, "1.5 KB/s".
     */
    public String formatBytes(long bytes, boolean speed, Resources res) {
        String[] units = res.getStringArray(R.array.byte_units);
        int unit = 0;
        // Negative counts print as zero of the first unit.
        double value = Math.max(bytes, 0);
        // Stops at the last entry of byte_units, so counts beyond it stay in that unit with a
        // larger number.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The first unit prints whole; the others keep one decimal, e.g. 1075 bytes is 1.0498 KB
        // and prints "1.0 KB", with a dot as the decimal mark under any device locale.
        String text = unit == 0
                ? String.format(Locale.US, "%d %s", (long) value, units[0])
                : String.format(Locale.US, "%.1f %s", value, units[unit]);
        return speed ? res.getString(R.string.speed_format, text) : text;
    }
}
