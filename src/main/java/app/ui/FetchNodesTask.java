/*
 * Coroutine body whose result is ApiClient.fetchNodes(). invoke builds a fresh instance through
 * create and starts it with Unit. Any exception from the fetch passes straight to the caller,
 * because nothing here catches it.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FetchNodesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public FetchNodesTask(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchNodesTask(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return ApiClient.INSTANCE.fetchNodes();
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope is cast to CoroutineScope but not used; only the continuation is passed on.
        return ((FetchNodesTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
