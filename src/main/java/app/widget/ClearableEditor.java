package app.widget;

import android.widget.EditText;

/** A text field's clear-text end icon. */
public abstract class ClearableEditor {
    public EditText editText;

    public abstract void refresh();
}
