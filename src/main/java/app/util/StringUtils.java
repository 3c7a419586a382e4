package app.util;

/** {@link text.StringUtils} under the name app/ui code imports. */
public final class StringUtils extends text.StringUtils {
    private StringUtils() {
    }
}
