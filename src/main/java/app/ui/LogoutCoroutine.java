/*
 * Suspend body that tells the API client to log out and then clears the stored session, in that
 * order, returning Unit without suspending.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.data.Prefs;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** 退出登录：通知服务端并清除本地会话 */
public final class LogoutCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public LogoutCoroutine(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new LogoutCoroutine(completion);
    }

    /**
     * Builds a fresh instance and runs its body at once, returning Unit instead of a suspension
     * marker.
     */
    @Override
    public final Object invoke(Object value, Object completion) {
        LogoutCoroutine coroutine = new LogoutCoroutine((Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows any failure carried into resumption before doing any work.
        ResultKt.throwOnFailure(result);
        ApiClient.INSTANCE.logout();
        // Runs only after logout returns, so an exception from logout leaves the local session in
        // place.
        Prefs.INSTANCE.clearSession();
        return Unit.INSTANCE;
    }
}
