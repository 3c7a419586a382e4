package app.ui;

import com.ai47.vpn.data.Node;

public final class PingNodeTask extends v3.h_2 implements b4.p {
    public final Node node;

    public PingNodeTask(Node node, t3.e_2 completion) {
        super(2, completion);
        this.node = node;
    }

    @Override
    public final t3.e_2 b(Object obj, t3.e_2 completion) {
        return new PingNodeTask(node, completion);
    }

    @Override
    public final Object d(Object obj) {
        u3.a_2 suspended = u3.a_2.COROUTINE_SUSPENDED;
        f1.h_2.y(obj);
        // Returns the result of j4.s_2.v0 for this node with 1500, boxed. Nothing here catches or
        // maps failures.
        return new Integer(j4.s_2.v0(node, 1500));
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((PingNodeTask) b((j4.q_2) obj, (t3.e_2) obj2)).d(p3.h_2.a);
    }
}
