/*
 * Pings each stored node on an IO thread, one at a time, and pushes each latency into the
 * fragment's adapter as it arrives. It then saves the full map to Prefs, re-sorts the list if
 * latency sorting is on, and stops the refresh spinner. When a one-shot flag is set, it also
 * selects the fastest node.
 */
package app.ui

import android.widget.Toast
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import com.ai47.vpn.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PingNodesTask(fragment: NodesFragment) {
    val latencyMap = mutableMapOf<Int, Int>()
    for (node in Prefs.nodes) {
        // Negative latencies are still stored and shown; they are skipped only when picking the
        // fastest node.
        val latency = withContext(Dispatchers.IO) { PingNodeTask(node, null).invoke(this, null) as Int }
        latencyMap[node.id] = latency
        val adapter = fragment.adapter
        adapter.latencyById[node.id] = latency
        adapter.notifyDataSetChanged()
    }
    Prefs.lastLatencyMap = latencyMap
    if (Prefs.sortByLatency) {
        fragment.applyNodes()
    }
    fragment.swipeLayout.isRefreshing = false
    if (fragment.selectFastestAfterPing) {
        // The flag is cleared before use, so each request picks a node only once.
        fragment.selectFastestAfterPing = false
        // Lowest non-negative latency wins
        val bestNode = latencyMap.filterValues { value -> value >= 0 }.minByOrNull { it.value }
        if (bestNode != null) {
            Prefs.selectedNodeId = bestNode.key
            fragment.applyNodes()
            val mainActivity = fragment.activity as? MainActivity
            mainActivity?.refreshStatus()
            Toast.makeText(
                fragment.requireContext(),
                "\u5df2\u9009\u4e2d\u6700\u5feb\u8282\u70b9\uff08" + bestNode.value + "ms\uff09",
                Toast.LENGTH_LONG
            ).show()
        } else {
            // Reached when the map is empty or every latency is negative.
            Toast.makeText(fragment.requireContext(), "\u6ca1\u6709\u53ef\u7528\u8282\u70b9", Toast.LENGTH_SHORT).show()
        }
    }
}
