package provider;

import android.net.Uri;

/** A font from a font provider: where to open it, and its weight and style. */
public final class ProviderFont {
    public final Uri uri;
    public final int weight;
    public final boolean italic;

    public ProviderFont(Uri uri, int weight, boolean italic) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
    }
}
