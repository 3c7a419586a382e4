/*
 * Gets a node from PickFastestNodeTask on the IO dispatcher and, if status views exist, re-enables
 * the connect button. With a node, it stores the node's id as selected, shows a short toast naming
 * it and connects to it. Otherwise it shows a long toast saying no node is available.
 */
package app.ui

import android.widget.Toast
import com.ai47.vpn.data.Node
import com.ai47.vpn.data.Prefs.INSTANCE as Prefs
import com.ai47.vpn.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun autoSelectNodeCoroutine(activity: MainActivity) {
        val best = withContext(Dispatchers.IO) { PickFastestNodeTask(activity, null).invoke(this, null) as Node? }
        activity.statusViews?.let { views ->
            // re-applies the current status text
            views.tvStatus.text = views.tvStatus.text
            views.btnConnect.isEnabled = true
        }
        if (best != null) {
            Prefs.selectedNodeId = best.id
            Toast.makeText(activity, "自动选中最快节点：${best.name}", Toast.LENGTH_SHORT).show()
            activity.connectToNode(best)
        } else {
            Toast.makeText(activity, "自动选最快：没有可用节点", Toast.LENGTH_LONG).show()
        }
    }
