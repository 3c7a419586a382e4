/*
 * Coroutine body that asks the server to change the password and folds the outcome into one value,
 * so the caller never sees an exception.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Passes oldPassword and newPassword to changePassword in that order. Returns null on success,
 * otherwise a message for display.
 */
public final class ChangePasswordTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String oldPassword;
    public final String newPassword;

    /**
     * Arity 2 matches Function2: a scope and a continuation.
     */
    public ChangePasswordTask(String oldPassword, String newPassword, Continuation continuation) {
        super(2, continuation);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Builds a fresh instance with both passwords and the new continuation, so each launch starts
     * from its own state.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ChangePasswordTask(this.oldPassword, this.newPassword, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((ChangePasswordTask) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        String message;
        // Rethrows if the coroutine was resumed with a failure, before any network call.
        ResultKt.throwOnFailure($result);
        try {
            ApiClient.INSTANCE.changePassword(this.oldPassword, this.newPassword);
            return null;
        } catch (ApiClient.ApiException e) {
            // A server error's message is shown as is. Without a message, its code goes into the
            // fallback, e.g. code 500 gives "修改失败(500)".
            String detail = e.getMessage();
            if (detail == null) {
                message = "修改失败(" + e.getCode() + ")";
            } else {
                message = detail;
            }
            return message;
        } catch (Exception e) {
            // Any other exception is treated as a connection problem. Its message, or the fixed
            // no-connection text, is appended to the network-error prefix.
            String detail = e.getMessage();
            if (detail == null) {
                detail = "无法连接服务器";
            }
            return "网络异常：".concat(detail);
        }
    }
}
