// Stand-in for OpenVPN for Android's VpnProfile (the VPN host, not served here). Written from this
// app's callers; only the fields needed to start a connection, and the id the host reports with
// StateListener.setConnectedVPN.
package de.blinkt.openvpn;

import java.util.UUID;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile {

    public String mName;

    public String mUsername;

    public String mPassword;

    /** The remotes, in the config's order; a start uses the first. */
    public Connection[] mConnections = new Connection[0];

    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
