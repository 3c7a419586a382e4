/*
 * Runs an arbitrary Function0 as a coroutine body and turns any exception into a message, as the
 * password and email tasks do for their own calls. The action's return value is discarded.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Runs the action and reports the outcome as a value. Null means success; a string is the message to
 * show.
 */
public final class RunActionTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Invoked directly in invokeSuspend, on whatever dispatcher the caller launched with; no
     * thread switch happens here.
     */
    public final Function0 action;

    public RunActionTask(Function0 action, Continuation continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RunActionTask(this.action, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((RunActionTask) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String message;
        // Rethrows a failed resumption before the action runs.
        ResultKt.throwOnFailure(result);
        try {
            this.action.invoke();
            return null;
        } catch (ApiClient.ApiException e) {
            // A server error's message is used as is. Otherwise its code goes into the fallback,
            // e.g. code 500 gives "操作失败(500)".
            String detail = e.getMessage();
            if (detail == null) {
                message = "操作失败(" + e.getCode() + ")";
            } else {
                message = detail;
            }
            return message;
        } catch (Exception e) {
            // Any other exception raised anywhere in the action is reported with the network-error
            // prefix. A missing message becomes the no-connection text.
            String detail = e.getMessage();
            if (detail == null) {
                detail = "无法连接服务器";
            }
            return "网络异常：".concat(detail);
        }
    }
}
