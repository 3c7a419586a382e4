/*
 * Logs in, stores the session and then the bootstrap data in Prefs, and keeps the selected node
 * valid, all within one suspend body. It returns null on success or an error string for the caller
 * to show. An ApiException or any other Exception becomes that string instead of propagating.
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

/** 登录并同步节点；成功返回 null，失败返回错误提示。 */
public final class LoginCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String username;
    public final String password;

    public LoginCoroutine(String username, String password, Continuation continuation) {
        super(2, continuation);
        this.username = username;
        this.password = password;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoginCoroutine(this.username, this.password, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        String error;
        try {
            ApiClient client = ApiClient.INSTANCE;
            ApiClient.LoginResult login = client.login(username, this.password, "1.7.2");
            Prefs prefs = Prefs.INSTANCE;
            prefs.setToken(login.getToken());
            prefs.setTokenExpire(login.getExpiresAt());
            // The login's user is stored now and is overwritten by the bootstrap user a few lines
            // below.
            prefs.setUser(login.getUser());
            prefs.setLastUsername(username);
            // Bootstrap runs only after the token is saved. It sits in the same try, so if it
            // fails an error string is returned while the session stays stored.
            ApiClient.BootstrapResult bootstrap = client.bootstrap(31, "default");
            prefs.setNodes(bootstrap.getNodes());
            prefs.setAnnouncements(bootstrap.getAnnouncements());
            prefs.setUser(bootstrap.getUser());
            prefs.setLastSync(System.currentTimeMillis());
            Iterable nodes = bootstrap.getNodes();
            // The initial capacity is the collection's size, or 10 when the nodes are a plain
            // Iterable without a size.
            ArrayList nodeIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nodes, 10));
            for (Node node : (Iterable<Node>) nodes) {
                int id = node.getId();
                nodeIds.add(id);
            }
            // 之前选中的节点已不存在时，改选第一个节点（没有节点则为 -1）
            int selectedNodeId = prefs.getSelectedNodeId();
            // Example: a selected id of 7 with nodes 3 and 5 switches to 3; with no nodes the
            // selection becomes -1.
            if (!nodeIds.contains(selectedNodeId)) {
                Node first = CollectionsKt.firstOrNull(bootstrap.getNodes());
                prefs.setSelectedNodeId(first != null ? first.getId() : -1);
            }
            error = null;
        } catch (ApiClient.ApiException e) {
            String message = e.getMessage();
            // An ApiException without a message becomes "登录失败(code)", using its code.
            error = message == null ? "登录失败(" + e.getCode() + ")" : message;
        } catch (Exception e) {
            String message = e.getMessage();
            // Any other failure gets the "网络异常：" prefix, followed by a fixed fallback when the
            // exception has no message.
            error = "网络异常：".concat(message == null ? "无法连接服务器" : message);
        }
        return error;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // create copies the username and password into a new instance bound to the completion,
        // which is then run with Unit.
        return ((LoginCoroutine) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
