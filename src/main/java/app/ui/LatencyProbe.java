package app.ui;

import com.ai47.vpn.data.Node;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A node's latency: the time a TCP connect to its host:port takes. */
public final class LatencyProbe {
    private LatencyProbe() {
    }

    /** Milliseconds to connect within timeoutMs, or -1 when the connect fails or times out. */
    public static int measure(Node node, int timeoutMs) {
        try (Socket socket = new Socket()) {
            return connectMs(socket, node, timeoutMs);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Connects socket to the node within timeoutMs and gives the time that took, in milliseconds. */
    public static int connectMs(Socket socket, Node node, int timeoutMs) throws IOException {
        long start = System.nanoTime();
        socket.connect(new InetSocketAddress(node.getHost(), node.getPort()), timeoutMs);
        return (int) ((System.nanoTime() - start) / 1_000_000);
    }
}
