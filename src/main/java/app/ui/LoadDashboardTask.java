package app.ui;

import com.ai47.vpn.data.ApiClient;

public final class LoadDashboardTask extends v3.h_2 implements b4.p {
    public LoadDashboardTask(t3.e_2 continuation) {
        super(2, continuation);
    }

    @Override
    public final t3.e_2 b(Object obj, t3.e_2 continuation) {
        return new LoadDashboardTask(continuation);
    }

    @Override
    public final Object f(Object p0, Object p1) {
        j4.q_2 coroutineScope = (j4.q_2) p0;
        t3.e_2 continuation = (t3.e_2) p1;
        return new LoadDashboardTask(continuation).d(p3.h_2.a);
    }

    @Override
    public final Object d(Object $result) {
        ProfileResult result;
        u3.a_2 coroutineSingletons = u3.a_2.COROUTINE_SUSPENDED;
        f1.h_2.y($result);
        // Config is fetched separately and any failure is swallowed, so the dashboard still loads
        // with a null config.
        ApiClient.ServerConfig cfg = null;
        try {
            cfg = ApiClient.INSTANCE.config();
        } catch (Exception e) {
        }
        try {
            // lets the checked ApiException be caught below
            if (false) {
                throw (ApiClient.ApiException) null;
            }
            ApiClient INSTANCE = ApiClient.INSTANCE;
            result = new ProfileResult(INSTANCE.profile(), INSTANCE.devices(), null, false, cfg);
        } catch (ApiClient.ApiException e2) {
            // The flag is true only for API error code 1003. Every other failure, including
            // non-API exceptions, carries false.
            boolean flag = e2.getCode() == 1003;
            String msg = e2.getMessage();
            result = new ProfileResult(msg == null ? "加载失败" : msg, flag);
        } catch (Exception e3) {
            String string = e3.getMessage();
            if (string == null) {
                string = "无法连接服务器";
            }
            // Non-API failures get the network prefix, with a fixed text when the exception has no
            // message.
            result = new ProfileResult("网络异常：".concat(string), false);
        }
        return result;
    }
}
