package app.menu;

import android.content.ClipDescription;
import android.net.Uri;

/** Content committed by an input method, below API 25: the plain values. */
public final class InputContentInfoBase {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public InputContentInfoBase(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
