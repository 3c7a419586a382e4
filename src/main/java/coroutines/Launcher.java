package coroutines;

import app.coroutines.Coroutines;

/** {@link Coroutines} (its launch) under the name CompatWrapper imports. */
public final class Launcher extends Coroutines {
    private Launcher() {
    }
}
