package app.ui

import com.ai47.vpn.data.Node
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RefreshNodesTask(fragment: NodesFragment) {
    // Any exception but cancellation counts as no result: stored nodes, selection and lastSync stay unchanged, but
    // the UI steps below still run.
    val nodes = try {
        withContext(Dispatchers.IO) { FetchNodesTask(null).invoke(this, null) as List<Node> }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

    if (nodes != null) {
        Prefs.nodes = nodes
        val nodeIds = nodes.map { it.id }
        val currentId = Prefs.selectedNodeId
        // Fall back to the first node when the selected one is gone
        if (currentId !in nodeIds) {
            val firstNode = nodes.firstOrNull()
            // An empty node list stores -1 as the selected id.
            val firstNodeId = firstNode?.id ?: -1
            Prefs.selectedNodeId = firstNodeId
        }
        Prefs.lastSync = System.currentTimeMillis()
    }

    fragment.applyNodes()
    fragment.swipeLayout.isRefreshing = false
    fragment.restartPingLoop()
}
