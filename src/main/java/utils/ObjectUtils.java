package utils;

import runtime.Checks;

/** {@link Checks} (its areEqual) under the name CompatWrapper imports. */
public final class ObjectUtils extends Checks {
    private ObjectUtils() {
    }
}
