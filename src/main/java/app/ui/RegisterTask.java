package app.ui;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;

import java.util.ArrayList;

/**
 * Registers, saves the session and a fresh bootstrap, then returns null on success or a message to
 * show on failure.
 */
public final class RegisterTask extends v3.h_2 implements b4.p {
    public final String username;
    public final String password;
    public final String email;

    public RegisterTask(String username, String password, String email, t3.e_2 completion) {
        super(2, completion);
        this.username = username;
        this.password = password;
        this.email = email;
    }

    @Override
    public final t3.e_2 b(Object obj, t3.e_2 completion) {
        return new RegisterTask(username, password, email, completion);
    }

    @Override
    public final Object d(Object obj) {
        String message;
        u3.a_2 suspended = u3.a_2.COROUTINE_SUSPENDED;
        f1.h_2.y(obj);
        try {
            // Kotlin methods declare no checked exceptions; this lets the catch below compile
            if (false) {
                throw (ApiClient.ApiException) null;
            }
            ApiClient apiClient = ApiClient.INSTANCE;
            ApiClient.LoginResult loginResult = apiClient.register(username, password, email, "1.7.2");

            Prefs prefs = Prefs.INSTANCE;
            // The session is saved before bootstrap runs. If bootstrap throws, the saved token and
            // user remain and the error message is still returned.
            prefs.setToken(loginResult.getToken());
            prefs.setTokenExpire(loginResult.getExpiresAt());
            prefs.setUser(loginResult.getUser());
            prefs.setLastUsername(username);
            ApiClient.BootstrapResult bootstrap = apiClient.bootstrap(31, "default");
            prefs.setNodes(bootstrap.getNodes());
            prefs.setAnnouncements(bootstrap.getAnnouncements());
            // Replaces the user saved from the registration result with the bootstrap copy.
            prefs.setUser(bootstrap.getUser());
            prefs.setLastSync(System.currentTimeMillis());

            Iterable<Node> iterable = bootstrap.getNodes();
            ArrayList arrayList = new ArrayList(a4.c_2.I0(iterable));
            for (Node node : iterable) {
                arrayList.add(node.getId());
            }

            // The saved selection is kept only if its id is still in the new list. Otherwise the
            // first node is chosen, or -1 when the list is empty.
            int selectId = prefs.getSelectedNodeId();
            if (!arrayList.contains(selectId)) {

                Node firstNode = (Node) q3.l_2.K0(bootstrap.getNodes());
                prefs.setSelectedNodeId(firstNode == null ? -1 : firstNode.getId());
            }
            message = null;
        } catch (ApiClient.ApiException ex) {
            message = ex.getMessage();
            if (message == null) {
                message = "注册失败(" + ex.getCode() + ")";
            }
        } catch (Exception ex) {
            String msg = ex.getMessage();
            message = "网络异常：" + (msg == null ? "无法连接服务器" : msg);
        }

        return message;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        // Each call builds a fresh copy through b and runs it.
        return ((RegisterTask) b((j4.q_2) obj, (t3.e_2) obj2)).d(p3.h_2.a);
    }
}
