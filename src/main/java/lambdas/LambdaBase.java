package lambdas;

import kotlin.jvm.internal.Lambda;

/** Base of the project's Java function objects: kotlin-stdlib's Lambda with the given arity. */
public abstract class LambdaBase<R> extends Lambda<R> {
    public LambdaBase(int arity) {
        super(arity);
    }
}
