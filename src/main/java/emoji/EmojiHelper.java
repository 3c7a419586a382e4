package emoji;

import android.widget.TextView;

/** The text view whose emoji are processed. */
public final class EmojiHelper {
    public final TextView textView;

    public EmojiHelper(TextView textView) {
        this.textView = textView;
    }
}
