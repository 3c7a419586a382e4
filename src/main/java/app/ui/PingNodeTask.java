/*
 * Coroutine body that measures one node through LatencyProbe.measure with a 1500 argument and
 * returns that value. create puts the same node into a new instance for each run, and invoke
 * builds one and runs it once with Unit.
 */
package app.ui;

import com.ai47.vpn.data.Node;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PingNodeTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The node to measure; it is carried from the constructor into every instance that create
     * makes.
     */
    public final Node node;

    public PingNodeTask(Node node, Continuation completion) {
        super(2, completion);
        this.node = node;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PingNodeTask(node, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Returns LatencyProbe.measure for this node with 1500, boxed. Nothing here catches or
        // maps failures.
        return LatencyProbe.measure(node, 1500);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((PingNodeTask) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
