/*
 * Shares one CompatWrapper and an LRU cache of up to 16 typefaces keyed by string.
 * createResourceUid builds such a string for a font resource.
 */
package typefaces;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.LruCache;

import app.menu.CompatWrapper;
import common.StringFormat;

/** Typefaces made from font resources, and their cache keyed by resource. */
public final class TypefaceHelper {
    public static final CompatWrapper impl = new CompatWrapper(new StringFormat());
    public static final LruCache<String, Typeface> cache = new LruCache<>(16);

    private TypefaceHelper() {
    }

    public static String createResourceUid(Resources resources, int id, String path, int cookie, int style) {
        // The first operand is a String, so each '-' char is appended as text. For example,
        // package p, path a.ttf, cookie 1, id 5 and style 0 give "p-a.ttf-1-5-0".
        return resources.getResourcePackageName(id) + '-' + path + '-' + cookie + '-' + id + '-' + style;
    }
}
