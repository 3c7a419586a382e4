package state;

/** VPN connection states; ordinals 1 to 3 are the active ones. */
public enum ConnectionState {
    IDLE, CONNECTING, VERIFYING, CONNECTED, STOPPING, ERROR
}
