// Stand-in for OpenVPN for Android's VpnStatus (the VPN host, not served here): the hub that
// passes byte counts and connection states to listeners. Written from this app's callers. It makes
// up no traffic: byte totals come from the host (VPNLaunchHelper), through updateByteCount.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {

    /** Told the byte totals and the change since the previous report. */
    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    /** Told each connection state, and the id of the profile being connected. */
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId,
                         ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final List<ByteCountListener> byteCountListeners = new ArrayList<>();
    private static final List<StateListener> stateListeners = new ArrayList<>();

    private static long lastIn;
    private static long lastOut;

    private static String lastState;
    private static String lastMessage;
    private static int lastResId;
    private static ConnectionStatus lastLevel;
    private static String connectedUuid;

    /** Adds the listener and tells it the last totals at once, with no change. */
    public static void addByteCountListener(ByteCountListener listener) {
        long in;
        long out;
        synchronized (VpnStatus.class) {
            byteCountListeners.add(listener);
            in = lastIn;
            out = lastOut;
        }
        listener.updateByteCount(in, out, 0, 0);
    }

    public static synchronized void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    /**
     * New byte totals: every listener gets them with the change against the previous totals, on
     * the calling thread.
     */
    public static void updateByteCount(long in, long out) {
        long diffIn;
        long diffOut;
        List<ByteCountListener> listeners;
        synchronized (VpnStatus.class) {
            diffIn = in - lastIn;
            diffOut = out - lastOut;
            lastIn = in;
            lastOut = out;
            listeners = new ArrayList<>(byteCountListeners);
        }
        for (ByteCountListener listener : listeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    /**
     * Adds the listener; once a state has been reported it tells the listener the last state and
     * profile id at once.
     */
    public static void addStateListener(StateListener listener) {
        String state;
        String message;
        int resId;
        ConnectionStatus level;
        String uuid;
        synchronized (VpnStatus.class) {
            // A listener added twice is kept twice and told each state twice in this stub, unlike
            // the library, which adds a listener only once.
            stateListeners.add(listener);
            state = lastState;
            message = lastMessage;
            resId = lastResId;
            level = lastLevel;
            uuid = connectedUuid;
        }
        if (state != null) {
            listener.updateState(state, message, resId, level, null);
        }
        if (uuid != null) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** A new state: every listener gets it on the calling thread, with no intent. */
    public static void updateStateString(String state, String msg, int resid,
                                         ConnectionStatus level) {
        List<StateListener> listeners;
        synchronized (VpnStatus.class) {
            lastState = state;
            lastMessage = msg;
            lastResId = resid;
            lastLevel = level;
            listeners = new ArrayList<>(stateListeners);
        }
        for (StateListener listener : listeners) {
            // The intent is always null in this stub, which takes none, while the library can hand
            // listeners an intent along with the state.
            listener.updateState(state, msg, resid, level, null);
        }
    }

    /** The profile being connected: every listener gets its id on the calling thread. */
    public static void setConnectedVPN(String uuid) {
        List<StateListener> listeners;
        synchronized (VpnStatus.class) {
            connectedUuid = uuid;
            listeners = new ArrayList<>(stateListeners);
        }
        for (StateListener listener : listeners) {
            listener.setConnectedVPN(uuid);
        }
    }
}
