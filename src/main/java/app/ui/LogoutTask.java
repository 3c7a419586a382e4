/*
 * Coroutine body that logs out on the server and then clears the locally stored session, returning
 * Unit.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.data.Prefs;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LogoutTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public LogoutTask(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LogoutTask(continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LogoutTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // The server call comes first: if it throws, clearSession is skipped and the exception
        // propagates, so the local session survives a failed logout.
        ApiClient.INSTANCE.logout();
        Prefs.INSTANCE.clearSession();
        return Unit.INSTANCE;
    }
}
