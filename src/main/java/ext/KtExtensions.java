package ext;

import java.io.File;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/** kotlin-stdlib extension functions for Java callers. */
public final class KtExtensions {
    private KtExtensions() {
    }

    public static List<String> readLines(File file) {
        return FilesKt.readLines(file, Charsets.UTF_8);
    }
}
