package text;

import java.util.List;

import kotlin.text.StringsKt;

/** kotlin-stdlib's string helpers for Java callers. */
public class StringUtils {
    protected StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    /** Splits on any of the delimiters; limit 0 means no limit. */
    public static List<String> split(CharSequence text, char[] delimiters, int limit, int defaults) {
        return StringsKt.split(text, delimiters, false, limit);
    }
}
