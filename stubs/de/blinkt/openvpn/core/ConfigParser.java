// Stand-in for OpenVPN for Android's ConfigParser (the VPN host, not served here). Written from
// this app's callers; it reads only what a start needs from an .ovpn text: the `remote HOST [PORT]
// [PROTO]`, `port` and `proto` lines. Everything else, inline <tag> blocks included, is skipped.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {

    /** The config cannot make a profile (no remote, or a bad value). */
    public static class ConfigParseError extends Exception {

        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    /** One remote line; port and proto are null when the line leaves them to the global ones. */
    private static final class Remote {
        final String host;
        final String port;
        final String proto;

        Remote(String host, String port, String proto) {
            this.host = host;
            this.port = port;
            this.proto = proto;
        }
    }

    private final List<Remote> remotes = new ArrayList<>();
    private String port;
    private String proto;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String inlineTag = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (inlineTag != null) {
                if (line.equals("</" + inlineTag + ">")) {
                    inlineTag = null;
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // Inline blocks such as certificates and keys are skipped in this stub, unlike the
            // library, whose parser keeps their contents in the profile.
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                inlineTag = line.substring(1, line.length() - 1);
                continue;
            }
            // Splits on whitespace only, so a quoted argument with spaces stays in pieces here,
            // unlike the library's parser, which joins quoted text.
            String[] args = line.split("\\s+");
            switch (args[0]) {
                case "remote":
                    if (args.length < 2) {
                        throw new ConfigParseError("remote without a host");
                    }
                    remotes.add(new Remote(args[1],
                            args.length > 2 ? checkPort(args[2]) : null,
                            args.length > 3 ? args[3] : null));
                    break;
                case "port":
                    if (args.length < 2) {
                        throw new ConfigParseError("port without a value");
                    }
                    port = checkPort(args[1]);
                    break;
                case "proto":
                    if (args.length < 2) {
                        throw new ConfigParseError("proto without a value");
                    }
                    proto = args[1];
                    break;
                // Every other directive is dropped in this stub, while the library maps such
                // options onto profile fields.
                default:
                    break;
            }
        }
    }

    /** A profile with one Connection per remote line; the profile's name is left to the caller. */
    public VpnProfile convertProfile() throws ConfigParseError {
        if (remotes.isEmpty()) {
            throw new ConfigParseError("no remote in the config");
        }
        VpnProfile profile = new VpnProfile(null);
        Connection[] connections = new Connection[remotes.size()];
        for (int i = 0; i < connections.length; i++) {
            Remote remote = remotes.get(i);
            Connection connection = new Connection();
            connection.mServerName = remote.host;
            String remotePort = remote.port != null ? remote.port : port;
            if (remotePort != null) {
                connection.mServerPort = remotePort;
            }
            String remoteProto = remote.proto != null ? remote.proto : proto;
            if (remoteProto != null) {
                connection.mUseUdp = !remoteProto.startsWith("tcp");
            }
            connections[i] = connection;
        }
        profile.mConnections = connections;
        return profile;
    }

    private static String checkPort(String value) throws ConfigParseError {
        try {
            int number = Integer.parseInt(value);
            if (number > 0 && number < 65536) {
                return value;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new ConfigParseError("bad port " + value);
    }
}
