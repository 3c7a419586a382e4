package functions;

import kotlin.jvm.functions.Function1;

/** A one-argument function object, as kotlin-stdlib's Function1. */
public interface SingleArgFunction<P, R> extends Function1<P, R> {
}
