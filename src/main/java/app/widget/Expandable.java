package app.widget;

/** A view that folds and unfolds. */
public interface Expandable {
    void toggle();
}
