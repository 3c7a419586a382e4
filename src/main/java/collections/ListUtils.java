package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** kotlin-stdlib list helpers for Java callers. */
public final class ListUtils extends IterableUtils {
    /** How many lines recent keeps: as many as VpnLog keeps in memory. */
    public static final int RECENT_LINES = 500;

    private ListUtils() {
    }

    public static List recent(List lines) {
        return CollectionsKt.takeLast(lines, RECENT_LINES);
    }

    public static List toList(Iterable items) {
        return CollectionsKt.toList(items);
    }
}
