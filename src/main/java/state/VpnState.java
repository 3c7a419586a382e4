package state;

/** The VPN's live state, written by the service and read by the UI. */
public final class VpnState {
    public static volatile ConnectionState state = ConnectionState.IDLE;
    public static volatile String errorMessage;
    public static volatile String lastError;
    public static volatile long connectedAt;
    public static volatile String node;
    /** The node's TCP connect time in ms; negative means not measured. */
    public static volatile int realLatencyMs = -1;
    public static volatile int connectionCount;
    public static volatile long uploadBytes;
    public static volatile long downloadBytes;
    public static volatile boolean udpOk;
    public static volatile long dnsQueries;
    public static volatile long dnsCacheHits;
    public static volatile long dnsFailures;
    public static volatile int aliveTunnels;
    public static volatile String linkProbe;

    private VpnState() {
    }

    public static String traffic() {
        if (uploadBytes <= 0 && downloadBytes <= 0) {
            return "";
        }
        return "↑ " + size(uploadBytes) + " ↓ " + size(downloadBytes);
    }

    /** The status line's extra part: node, latency and traffic, those that are known. */
    public static String detail() {
        StringBuilder sb = new StringBuilder();
        if (node != null && !node.isEmpty()) {
            sb.append(node);
        }
        if (realLatencyMs >= 0) {
            sb.append(sb.length() > 0 ? " · " : "").append(realLatencyMs).append("ms");
        }
        String traffic = traffic();
        if (!traffic.isEmpty()) {
            sb.append(sb.length() > 0 ? " · " : "").append(traffic);
        }
        return sb.toString();
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(java.util.Locale.US, "%.1f MB", bytes / 1024.0 / 1024.0);
    }
}
