// Stand-in for OpenVPN for Android's VPNLaunchHelper (the VPN host, not served here). It does not
// tunnel: a start only opens a TCP connection to the profile's first remote and reports states
// through VpnStatus, on the main looper. While connected it reads what the remote sends and
// reports the connection's byte totals (in: what it read; out: 0, it writes nothing) every 2
// seconds, from 0 for each new connection. The stop is the stand-in's own plain
// VPNLaunchHelper.stopOpenVpn() (the library stops through its service instead).
// Written from this app's callers.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int REPORT_INTERVAL_MS = 2000;

    /** The connection of the last start, until it fails or is stopped. */
    private static Session current;

    private static final class Session {
        final Socket socket = new Socket();
    }

    /**
     * Reports START (LEVEL_START) and CONNECTING (LEVEL_CONNECTING_NO_SERVER_REPLY_YET), then opens
     * a TCP connection to the first remote on a background thread: totals of 0 and CONNECTED
     * (LEVEL_CONNECTED), then the socket stays open, its bytes counted, until stopOpenVpn or the
     * remote closes it; or NOPROCESS (LEVEL_NOTCONNECTED) with the error.
     * A connection still open from an earlier start is closed first without a report.
     */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        // The context is never used in this stub, unlike the library, which uses it to start its
        // VPN service.
        Session session = new Session();
        Session previous;
        synchronized (VPNLaunchHelper.class) {
            previous = current;
            current = session;
        }
        if (previous != null) {
            closeQuietly(previous.socket);
        }

        // Only the first remote is ever tried and the profile's username and password are never
        // sent, unlike the library, which moves on to the next remote when one fails and
        // authenticates with the credentials.
        Connection remote = profile.mConnections.length > 0 ? profile.mConnections[0] : null;
        String uuid = profile.getUUIDString();
        post(session, () -> {
            VpnStatus.setConnectedVPN(uuid);
            VpnStatus.updateStateString("START", "starting", 0,
                    ConnectionStatus.LEVEL_START);
            VpnStatus.updateStateString("CONNECTING", remote == null ? ""
                            : "connecting to " + remote.mServerName + ":" + remote.mServerPort, 0,
                    ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        });

        Thread thread = new Thread(() -> {
            try {
                if (remote == null) {
                    throw new IOException("profile has no remote");
                }
                // Always a TCP connection, whatever mUseUdp says, unlike the library, which
                // reaches UDP remotes over UDP.
                session.socket.connect(new InetSocketAddress(remote.mServerName,
                        Integer.parseInt(remote.mServerPort)), CONNECT_TIMEOUT_MS);
                post(session, () -> {
                    VpnStatus.updateByteCount(0, 0);
                    VpnStatus.updateStateString("CONNECTED",
                            "connected to " + remote.mServerName + ":" + remote.mServerPort, 0,
                            ConnectionStatus.LEVEL_CONNECTED);
                });
            } catch (IOException | RuntimeException e) {
                closeQuietly(session.socket);
                post(session, () -> {
                    synchronized (VPNLaunchHelper.class) {
                        current = null;
                    }
                    VpnStatus.updateStateString("NOPROCESS", "connection failed: " + e.getMessage(),
                            0, ConnectionStatus.LEVEL_NOTCONNECTED);
                });
                return;
            }
            count(session);
        }, "vpn-host-standin");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes the connection of the last start, if any, and reports NOPROCESS (LEVEL_NOTCONNECTED)
     * on the main looper. Does nothing when no connection is open or starting.
     */
    public static void stopOpenVpn() {
        Session session;
        synchronized (VPNLaunchHelper.class) {
            session = current;
            current = null;
        }
        if (session == null) {
            return;
        }
        closeQuietly(session.socket);
        new Handler(Looper.getMainLooper()).post(() -> VpnStatus.updateStateString("NOPROCESS", "stopped", 0,
                ConnectionStatus.LEVEL_NOTCONNECTED));
    }

    /**
     * Reads what the remote sends until the connection closes or is stopped, and reports the
     * total read every REPORT_INTERVAL_MS, and once more when the remote closes.
     */
    private static void count(Session session) {
        byte[] buffer = new byte[8192];
        long bytesIn = 0;
        long next = System.currentTimeMillis() + REPORT_INTERVAL_MS;
        try {
            InputStream in = session.socket.getInputStream();
            int read = 0;
            while (read >= 0) {
                session.socket.setSoTimeout((int) Math.max(1, next - System.currentTimeMillis()));
                try {
                    read = in.read(buffer);
                    bytesIn += Math.max(read, 0);
                } catch (SocketTimeoutException e) {
                    // the interval is over
                }
                if (read < 0 || System.currentTimeMillis() >= next) {
                    long total = bytesIn;
                    post(session, () -> VpnStatus.updateByteCount(total, 0));
                    next += REPORT_INTERVAL_MS;
                }
            }
        } catch (IOException e) {
            // stopped, or a newer start closed it
        }
    }

    /** Runs the report on the main looper, unless its session was stopped or replaced meanwhile. */
    private static void post(Session session, Runnable report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (VPNLaunchHelper.class) {
                if (current != session) {
                    return;
                }
            }
            report.run();
        });
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing left to close
        }
    }
}
