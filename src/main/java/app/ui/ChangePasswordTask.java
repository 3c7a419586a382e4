package app.ui;

import com.ai47.vpn.data.ApiClient;

/**
 * Passes $first and $newPassword to changePassword in that order. Returns null on success,
 * otherwise a message for display.
 */
public final class ChangePasswordTask extends v3.h_2 implements b4.p {
    public final String $first;
    public final String $newPassword;

    public ChangePasswordTask(String str, String str2, t3.e_2 continuation) {
        super(2, continuation);
        this.$first = str;
        this.$newPassword = str2;
    }

    @Override
    public final t3.e_2 b(Object value, t3.e_2 continuation) {
        return new ChangePasswordTask(this.$first, this.$newPassword, continuation);
    }

    @Override
    public final Object f(Object coroutineScope, Object continuation) {
        return ((ChangePasswordTask) b((j4.q_2) coroutineScope, (t3.e_2) continuation)).d(p3.h_2.a);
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
            // Unlike the email update, nothing is stored locally on success.
            ApiClient.INSTANCE.changePassword(this.$first, this.$newPassword);
            return null;
        } catch (ApiClient.ApiException e) {
            String str2 = e.getMessage();
            if (str2 == null) {
                // An API error without a message shows its code, so code 5 gives "修改失败(5)".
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
