/*
 * Coroutine body that returns whatever ApiClient.config() gives and handles no errors of its own.
 * create makes a fresh instance bound to the given continuation, and invoke builds one and runs it
 * once with Unit.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class FetchConfigTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public FetchConfigTask(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchConfigTask(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure before the call is made.
        ResultKt.throwOnFailure(result);
        return ApiClient.INSTANCE.config();
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchConfigTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
