package common;

/** Marks the constructor of the typeface role of app.menu.CompatWrapper. */
public final class StringFormat {
}
