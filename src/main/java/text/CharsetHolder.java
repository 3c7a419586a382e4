package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset the code encodes text with. */
public final class CharsetHolder {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private CharsetHolder() {
    }
}
