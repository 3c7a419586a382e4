package app.util;

/** {@link lambdas.LambdaBase} under the name app/ui code imports. */
public abstract class LambdaBase<R> extends lambdas.LambdaBase<R> {
    public LambdaBase(int arity) {
        super(arity);
    }
}
