package app.ui;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.data.Prefs;

/**
 * Sends $first as the new email. Returns null on success, otherwise a message for display.
 */
public final class UpdateEmailTask extends v3.h_2 implements b4.p {
    public final String $first;

    public UpdateEmailTask(String str, t3.e_2 continuation) {
        super(2, continuation);
        this.$first = str;
    }

    @Override
    public final t3.e_2 b(Object value, t3.e_2 continuation) {
        return new UpdateEmailTask(this.$first, continuation);
    }

    @Override
    public final Object f(Object coroutineScope, Object continuation) {
        return ((UpdateEmailTask) b((j4.q_2) coroutineScope, (t3.e_2) continuation)).d(p3.h_2.a);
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
            String email = this.$first;
            // The stored user is replaced with the server's reply only when the call succeeds. On
            // any error it keeps its old value.
            Prefs.INSTANCE.setUser(ApiClient.INSTANCE.updateEmail(email));
            return null;
        } catch (ApiClient.ApiException e) {
            String str2 = e.getMessage();
            if (str2 == null) {
                // An API error without a message falls back to a text that includes the error
                // code.
                str = "修改失败(" + e.getCode() + ")";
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
