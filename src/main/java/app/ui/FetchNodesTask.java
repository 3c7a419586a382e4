package app.ui;

import com.ai47.vpn.data.ApiClient;

/**
 * Returns the result of fetchNodes directly. Nothing is caught here, so any exception reaches the
 * caller.
 */
public final class FetchNodesTask extends v3.h_2 implements b4.p {
    public FetchNodesTask(t3.e_2 completion) {
        super(2, completion);
    }

    @Override
    public final t3.e_2 b(Object obj, t3.e_2 completion) {
        return new FetchNodesTask(completion);
    }

    @Override
    public final Object d(Object obj) {
        u3.a_2 suspended = u3.a_2.COROUTINE_SUSPENDED;
        f1.h_2.y(obj);
        return ApiClient.INSTANCE.fetchNodes();
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((FetchNodesTask) b((j4.q_2) obj, (t3.e_2) obj2)).d(p3.h_2.a);
    }
}
