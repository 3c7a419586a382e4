/*
 * Coroutine body that fetches announcements from ApiClient and returns them as its result. Unlike
 * the sibling tasks, it catches nothing, so server or network errors reach whoever awaits it.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FetchAnnouncementsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public FetchAnnouncementsTask(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FetchAnnouncementsTask(continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchAnnouncementsTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows a failed resumption before fetching.
        ResultKt.throwOnFailure($result);
        return ApiClient.INSTANCE.fetchAnnouncements();
    }
}
