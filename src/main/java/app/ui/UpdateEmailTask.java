/*
 * Coroutine body that sends a new email address to the server and stores the user returned by
 * updateEmail in Prefs. It yields null on success or a message to show.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import com.ai47.vpn.data.Prefs;

/**
 * Sends the given email as the new address. Returns null on success, otherwise a message for display.
 */
public final class UpdateEmailTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String email;

    public UpdateEmailTask(String email, Continuation continuation) {
        super(2, continuation);
        this.email = email;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new UpdateEmailTask(this.email, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((UpdateEmailTask) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String message;
        ResultKt.throwOnFailure(result);
        try {
            // Prefs changes only after updateEmail returns; if the call throws, the stored user
            // stays as it was.
            Prefs.INSTANCE.setUser(ApiClient.INSTANCE.updateEmail(email));
            return null;
        } catch (ApiClient.ApiException e) {
            // A server error's message is shown as is. Otherwise its code goes into the fallback,
            // e.g. code 500 gives "修改失败(500)".
            String detail = e.getMessage();
            if (detail == null) {
                message = "修改失败(" + e.getCode() + ")";
            } else {
                message = detail;
            }
            return message;
        } catch (Exception e) {
            // Other exceptions get the network-error prefix with their message, or the
            // no-connection text when there is none.
            String detail = e.getMessage();
            if (detail == null) {
                detail = "无法连接服务器";
            }
            return "网络异常：".concat(detail);
        }
    }
}
