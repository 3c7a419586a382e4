package app.widget;

import android.widget.EditText;

/** A password field's show/hide end icon. */
public abstract class PasswordToggle {
    public EditText passwordField;

    public abstract void refresh();
}
