package collections;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin-stdlib iterable helpers for Java callers. */
public class IterableUtils {
    IterableUtils() {
    }

    /** joinToString; a null prefix, postfix or transform means its default. */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        return CollectionsKt.joinToString(items, separator, prefix != null ? prefix : "", postfix != null ? postfix : "", -1, "...", transform);
    }
}
