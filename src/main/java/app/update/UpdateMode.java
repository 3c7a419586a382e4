package app.update;

/** How an offered update is presented: none, skippable, or required to keep using the app. */
public enum UpdateMode {
    NONE, OPTIONAL, FORCED
}
