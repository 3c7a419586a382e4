/*
 * Registers an account and then stores the session and a first bootstrap of nodes and
 * announcements in Prefs. The result is a message String, or null when every step succeeded, so
 * callers detect success by null. If bootstrap fails after register succeeds, the token and user
 * saved from the register reply remain, but an error message is still returned.
 */
package app.ui;

import com.ai47.vpn.data.ApiClient;
import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RegisterCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String username;
    public final String password;
    public final String email;

    public RegisterCoroutine(String username, String password, String email, Continuation completion) {
        super(2, completion);
        this.username = username;
        this.password = password;
        this.email = email;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RegisterCoroutine(username, password, email, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String message;
        ResultKt.throwOnFailure(result);
        try {
            ApiClient apiClient = ApiClient.INSTANCE;
            // An ApiException from either call is caught below; any other exception becomes a
            // network message.
            ApiClient.LoginResult loginResult = apiClient.register(username, password, email, "1.7.2");

            Prefs prefs = Prefs.INSTANCE;
            prefs.setToken(loginResult.getToken());
            prefs.setTokenExpire(loginResult.getExpiresAt());
            prefs.setUser(loginResult.getUser());
            prefs.setLastUsername(username);
            ApiClient.BootstrapResult bootstrap = apiClient.bootstrap(31, "default");
            prefs.setNodes(bootstrap.getNodes());
            prefs.setAnnouncements(bootstrap.getAnnouncements());
            // The user from the bootstrap reply replaces the one saved from the register reply a
            // few lines above.
            prefs.setUser(bootstrap.getUser());
            prefs.setLastSync(System.currentTimeMillis());

            Iterable<Node> nodes = bootstrap.getNodes();
            ArrayList nodeIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(nodes, 10));
            for (Node node : nodes) {
                nodeIds.add(node.getId());
            }

            // A previous selection is kept if its id is still in the new node list. Otherwise the
            // first node is chosen, or -1 when the list is empty. Example: ids [5, 9] with saved
            // id 7 select 5.
            int selectId = prefs.getSelectedNodeId();
            if (!nodeIds.contains(selectId)) {

                Node firstNode = CollectionsKt.firstOrNull(bootstrap.getNodes());
                prefs.setSelectedNodeId(firstNode == null ? -1 : firstNode.getId());
            }
            message = null;
        } catch (ApiClient.ApiException ex) {
            // The server's message is preferred; only a null message falls back to a text carrying
            // the error code.
            message = ex.getMessage();
            if (message == null) {
                message = "注册失败(" + ex.getCode() + ")";
            }
        } catch (Exception ex) {
            // Any other failure produces the network message; a null exception message is replaced
            // by fixed text.
            String msg = ex.getMessage();
            message = "网络异常：" + (msg == null ? "无法连接服务器" : msg);
        }

        return message;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh copy through create and runs it.
        return ((RegisterCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
