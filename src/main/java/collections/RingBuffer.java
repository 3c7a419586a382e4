package collections;

import java.util.ArrayDeque;
import java.util.Iterator;

/** A deque of lines whose current size callers read as a field. */
public class RingBuffer implements Iterable<String> {
    private final ArrayDeque<String> items = new ArrayDeque<>();
    public int size;

    public void addLast(String item) {
        items.addLast(item);
        size = items.size();
    }

    public String removeFirst() {
        String item = items.removeFirst();
        size = items.size();
        return item;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void clear() {
        items.clear();
        size = 0;
    }

    @Override
    public Iterator<String> iterator() {
        return items.iterator();
    }
}
