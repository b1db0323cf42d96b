// Stand-in for OpenVPN for Android's Connection (the VPN host, not served here): one remote of a
// profile. Written from this app's callers; only the fields needed to start a connection.
package de.blinkt.openvpn.core;

public class Connection {

    public String mServerName = "";

    public String mServerPort = "1194";

    public boolean mUseUdp = true;
}
