package functions;

/** A one-argument function object, as kotlin-stdlib's Function1. */
public interface Function1<P, R> extends kotlin.jvm.functions.Function1<P, R> {
}
