/*
 * Coroutine body that gathers the dashboard data into one ProfileResult: server config, profile
 * and device list. A config failure is tolerated and leaves the config null. A profile or device
 * failure yields an error result instead.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class LoadDashboardTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public LoadDashboardTask(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoadDashboardTask(continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        Continuation continuation = (Continuation) completion;
        return new LoadDashboardTask(continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ProfileResult result;
        ResultKt.throwOnFailure($result);
        // Config is optional: any exception is swallowed so that a config failure does not block
        // the profile load.
        ApiClient.ServerConfig cfg = null;
        try {
            cfg = ApiClient.INSTANCE.config();
        } catch (Exception e) {
        }
        try {
            // The profile is loaded before the devices; if the profile call throws, devices is
            // never called.
            result = new ProfileResult(ApiClient.INSTANCE.profile(), ApiClient.INSTANCE.devices(), null, false, cfg);
        } catch (ApiClient.ApiException e) {
            // The flag is true only for code 1003 and goes into the error result; a missing
            // message becomes the generic load-failure text.
            boolean flag = e.getCode() == 1003;
            String msg = e.getMessage();
            result = new ProfileResult(msg == null ? "加载失败" : msg, flag);
        } catch (Exception e) {
            // Any non-server exception gets the network-error prefix and a false flag.
            String message = e.getMessage();
            if (message == null) {
                message = "无法连接服务器";
            }
            result = new ProfileResult("网络异常：".concat(message), false);
        }
        return result;
    }
}
