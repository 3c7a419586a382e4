/*
 * Coroutine body that calls ApiClient.bootstrap with the literal arguments 31 and "default" and
 * returns whatever that call returns as the coroutine result.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * This coroutine body runs the bootstrap call and returns its result. invoke builds a fresh instance
 * for each run.
 */
public final class BootstrapCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public BootstrapCoroutine(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new BootstrapCoroutine(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure carried in by the resume value before any request is made.
        ResultKt.throwOnFailure(result);
        return ApiClient.INSTANCE.bootstrap(31, "default");
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        Continuation continuation = (Continuation) completion;
        // Each invoke wraps the given completion in a new instance and runs it at once with Unit
        // as the resume value. The scope argument is not used.
        return new BootstrapCoroutine(continuation).invokeSuspend(Unit.INSTANCE);
    }
}
