package fontutil;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.graphics.TypefaceCompatUtil;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

/** Font file helpers (androidx.core's TypefaceCompatUtil): a temporary file, copying a stream or a raw resource into it. */
public final class FontFileUtil {
    private FontFileUtil() {
    }

    /** A new empty file in the cache dir, or null when none can be made. */
    public static File getTempFile(Context context) {
        return TypefaceCompatUtil.getTempFile(context);
    }

    public static boolean copyToFile(File file, InputStream is) {
        return TypefaceCompatUtil.copyToFile(file, is);
    }

    public static boolean copyResourceToFile(File file, Resources res, int id) {
        return TypefaceCompatUtil.copyToFile(file, res, id);
    }

    public static void closeQuietly(Closeable c) {
        TypefaceCompatUtil.closeQuietly(c);
    }
}
