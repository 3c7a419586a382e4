package runtime;

import androidx.tracing.Trace;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's null and equality checks, and the tracing switch, under the names the code calls. */
public class Checks {
    protected Checks() {
    }

    public static void requireParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void requireValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }
}
