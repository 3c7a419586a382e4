package app.ui;

import com.ai47.vpn.data.ApiClient;

/**
 * Runs $action and reports the outcome as a value. Null means success; a string is the message to
 * show.
 */
public final class RunActionTask extends v3.h_2 implements b4.p {
    public final b4.a_2 $action;

    public RunActionTask(b4.a_2 function0, t3.e_2 continuation) {
        super(2, continuation);
        this.$action = function0;
    }

    @Override
    public final t3.e_2 b(Object value, t3.e_2 continuation) {
        return new RunActionTask(this.$action, continuation);
    }

    @Override
    public final Object f(Object coroutineScope, Object continuation) {
        return ((RunActionTask) b((j4.q_2) coroutineScope, (t3.e_2) continuation)).d(p3.h_2.a);
    }

    @Override
    public final Object d(Object $result) {
        String str;
        u3.a_2 coroutineSingletons = u3.a_2.COROUTINE_SUSPENDED;
        f1.h_2.y($result);
        try {
            // lets the checked ApiException be caught below
            if (false) {
                throw (ApiClient.ApiException) null;
            }
            this.$action.a();
            return null;
        } catch (ApiClient.ApiException e) {
            String str2 = e.getMessage();
            if (str2 == null) {
                // An API error without a message still shows its code, so code 1003 gives
                // "操作失败(1003)".
                str = "操作失败(" + e.getCode() + ")";
            } else {
                str = str2;
            }
            return str;
        } catch (Exception e2) {
            String str3 = e2.getMessage();
            if (str3 == null) {
                str3 = "无法连接服务器";
            }
            return "网络异常：".concat(str3);
        }
    }
}
