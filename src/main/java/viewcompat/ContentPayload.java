package viewcompat;

import android.content.ClipData;
import android.view.ContentInfo;

/** Content handed to a view: its clip, flags, source and the platform value. */
public interface ContentPayload {
    ClipData getClip2();

    int getFlags2();

    int getSource2();

    ContentInfo getContentInfo();
}
