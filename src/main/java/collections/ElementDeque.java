package collections;

/** The deque type under the name VpnLog gives it: a {@link RingBuffer}. */
public final class ElementDeque extends RingBuffer {
}
