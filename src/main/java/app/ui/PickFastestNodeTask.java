/*
 * Picks a node from the list stored in Prefs and returns it as the coroutine result, or null when
 * the list is empty. Cached latencies decide the choice when a usable one exists. Otherwise nodes
 * are probed one at a time, each result is written back to the cache, and the lowest non-negative
 * time wins. The activity is only carried along through create.
 */
package app.ui;

import com.ai47.vpn.data.Node;
import com.ai47.vpn.data.Prefs;
import com.ai47.vpn.ui.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PickFastestNodeTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * invokeSuspend never reads this; create passes it on.
     */
    public final MainActivity activity;

    public PickFastestNodeTask(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PickFastestNodeTask(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((PickFastestNodeTask) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        List<Node> probeNodes;
        Node improved;
        ResultKt.throwOnFailure($result);
        List<Node> nodes = Prefs.INSTANCE.getNodes();
        Node fastest = null;
        // An empty list skips every branch and returns null at the end.
        if (true ^ nodes.isEmpty()) {
            Map<Integer, Integer> lastMap = Prefs.INSTANCE.getLastLatencyMap();
            List okNodes = new ArrayList<>();
            // A node is dropped only when its cached latency is negative. A node with no entry
            // counts as MAX_VALUE and stays. Example: map {1:120, 2:-1, 3:80} and nodes 1 to 4
            // keeps 1, 3 and 4.
            for (Object element : nodes) {
                Integer latency = lastMap.get(((Node) element).getId());
                if ((latency != null ? latency.intValue() : Integer.MAX_VALUE) >= 0) {
                    okNodes.add(element);
                }
            }
            // reuse known latencies: the lowest one wins
            if (!lastMap.isEmpty() && !okNodes.isEmpty()) {
                // Continuing the example, node 3 (80) beats node 1 (120) and node 4 (MAX_VALUE),
                // so node 3 is returned without probing. Ties keep the earlier node because the
                // comparison is strict. If no kept node has an entry, the first kept node wins.
                Iterator<Object> it = okNodes.iterator();
                if (!it.hasNext()) {
                    return null;
                }
                Object bestNode = it.next();
                if (!it.hasNext()) {
                    return (Node) bestNode;
                }
                Node firstNode = (Node) bestNode;
                Integer firstLatency = lastMap.get(firstNode.getId());
                int minScore = firstLatency != null ? firstLatency.intValue() : Integer.MAX_VALUE;
                while (true) {
                    Node candidate = (Node) it.next();
                    Integer candidateLatency = lastMap.get(candidate.getId());
                    int score = candidateLatency != null ? candidateLatency.intValue() : Integer.MAX_VALUE;
                    if (minScore > score) {
                        bestNode = candidate;
                        minScore = score;
                    }
                    if (!it.hasNext()) {
                        return (Node) bestNode;
                    }
                }
            } else if (15 < nodes.size()) {
                // probe at most the first 15 nodes
                List firstNodes = new ArrayList(15);
                Iterator nodeIt = nodes.iterator();
                int count = 0;
                while (nodeIt.hasNext()) {
                    Object item = nodeIt.next();
                    firstNodes.add(item);
                    count++;
                    if (count == 15) {
                        break;
                    }
                }
                // These branches only pick the list's shape; each holds the same nodes in the same
                // order.
                int size = firstNodes.size();
                if (size == 0) {
                    probeNodes = CollectionsKt.emptyList();
                } else if (size != 1) {
                    probeNodes = firstNodes;
                } else {
                    probeNodes = CollectionsKt.listOf((Node) firstNodes.get(0));
                }
            } else {
                probeNodes = CollectionsKt.toList(nodes);
            }
            // Probing runs only when the cache is empty or every node's cached value is negative.
            // In the latter case, those nodes are all measured again.
            int bestMs = Integer.MAX_VALUE;
            for (Node node : probeNodes) {
                // 800 is passed through as given. Probes run one after another, so the total time
                // grows with the number of nodes probed.
                int ms = LatencyProbe.measure(node, 800);
                // The map is reread and replaced after every probe. Each result is therefore
                // stored at once, and a node's earlier value is overwritten.
                Map<Integer, Integer> currentMap = Prefs.INSTANCE.getLastLatencyMap();
                Pair pair = new Pair(node.getId(), ms);
                Prefs.INSTANCE.setLastLatencyMap(MapsKt.plus(currentMap, pair));
                // A negative result never wins. fastest moves only on a strictly lower value, so it
                // ends as the first node with the lowest non-negative result.
                if (ms >= 0 && ms < bestMs) {
                    improved = node;
                    bestMs = ms;
                } else {
                    improved = null;
                }
                if (improved != null) {
                    fastest = improved;
                }
            }
            // If no probe gave a non-negative time, the first node of the full list is returned,
            // even though its probe failed.
            return fastest != null ? fastest : CollectionsKt.firstOrNull(nodes);
        }
        return null;
    }
}
