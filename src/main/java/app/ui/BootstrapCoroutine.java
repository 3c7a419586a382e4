package app.ui;

import com.ai47.vpn.data.ApiClient;

/**
 * This coroutine body runs the bootstrap call and returns its result. f builds a fresh instance
 * for each run.
 */
public final class BootstrapCoroutine extends v3.h_2 implements b4.p {
    public BootstrapCoroutine(t3.e_2 continuation) {
        super(2, continuation);
    }

    @Override
    public final t3.e_2 b(Object obj, t3.e_2 continuation) {
        return new BootstrapCoroutine(continuation);
    }

    @Override
    public final Object d(Object obj) {
        f1.h_2.y(obj);
        return ApiClient.INSTANCE.bootstrap(31, "default");
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        j4.q_2 scope = (j4.q_2) obj;
        t3.e_2 continuation = (t3.e_2) obj2;
        return new BootstrapCoroutine(continuation).d(p3.h_2.a);
    }
}
