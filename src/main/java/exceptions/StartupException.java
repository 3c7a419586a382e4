package exceptions;

/** Thrown when a component's initializer fails. */
public final class StartupException extends RuntimeException {
    public StartupException(Throwable cause) {
        super(cause);
    }
}
