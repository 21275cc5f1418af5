/*
 * Displays a list of network nodes with a ping figure per row, and lets the user re-test them. A
 * refresh click spins the ping icon, clears stored test results, and starts SoarTestService once
 * for each node whose config prepares as valid. Results come back through msgReceiver, which finds
 * the node in dataMap by id, writes its ping text and redraws that row. Both nodeList and dataMap
 * must be assigned before a refresh or a broadcast arrives. An ad is attached on every resume
 * except the first.
 */
package com.solrarix.vs.bestfaster.ui.node

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import com.bytedance.applog.tracker.Tracker
import com.solrarix.vs.bestfaster.ad.MaxFeedListDataPools
import com.solrarix.vs.bestfaster.service.SoarTestService
import app.ui.binding.FragmentNetNodeBinding
import app.asset.BaseBindingFragment
import app.asset.node.EmptyAnimatorListener
import app.asset.node.NetNodeInfo
import app.vpn.client.core.util.ConfigTester
import app.vpn.client.core.util.ServerStore
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NetNodeListFragment : BaseBindingFragment<FragmentNetNodeBinding>() {
    companion object {
        fun onBackClick(fragment: NetNodeListFragment, view: View) {
            Tracker.onClick(view)
            fragment.requireActivity().finish()
        }

        fun onRefreshClick(fragment: NetNodeListFragment, view: View) {
            Tracker.onClick(view)
            // The running animation serves as the guard against repeat refreshes: 800 ms times
            // four passes blocks re-entry for about 3.2 s.
            if (fragment.animator.isRunning){
                return
            }
            fragment.animator.start()
            val context = fragment.requireActivity()
            // A failure to start the service is only printed, so the per-node tests below still
            // run.
            try {
                val intent = Intent()
                intent.setComponent(
                    ComponentName(
                        context,
                        SoarTestService::class.java
                    )
                )
                intent.putExtra("key", 72)
                intent.putExtra("content", "" as Serializable)
                context.startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Stored results are cleared before any test is launched, so earlier pings cannot mix
            // with the new ones.
            ServerStore.clearTestResults()
            fragment.nodeList.forEach { node: NetNodeInfo ->
                fragment.lifecycleScope.launch(Dispatchers.Default) {
                    val result = ConfigTester.prepare(fragment.requireActivity().applicationContext, node.id)
                    // A node whose config is not valid starts no test, and its row keeps its old
                    // ping text.
                    if (result.valid) {
                        val context = fragment.requireActivity().applicationContext
                        try {
                            val intent = Intent()
                            intent.setComponent(
                                ComponentName(
                                    context,
                                    SoarTestService::class.java
                                )
                            )
                            intent.putExtra("key", 7)
                            // Pair is Serializable, so the node id and the config travel in a
                            // single extra.
                            intent.putExtra("content", Pair(node.id, result.config))
                            context.startService(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * The animator is lazy, so binding must be non-null the first time a refresh is clicked.
     */
    private val lazyAnimator: ObjectAnimator by lazy {
        val animator = ObjectAnimator.ofFloat(binding!!.ivPing, "rotation", 0f, 360f)
        animator.duration = 800
        animator.interpolator = LinearInterpolator()
        animator.addListener(EmptyAnimatorListener())
        // A repeat count of 3 gives four full turns in total.
        animator.repeatCount = 3
        animator
    }
    val animator: ObjectAnimator get() = lazyAnimator

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // This flag starts as true, so the first resume skips the ad and clears the flag; later
        // resumes attach it.
        if (skipAdOnResume) {
            skipAdOnResume = false
        } else {
            adPools?.attachAd(binding!!.adContainer)
        }
    }

    val msgReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // With a null intent the subject is null and no branch matches.
            when (intent?.getIntExtra("key", 0)) {
                61 -> {
                    intent!!.getStringExtra("content")
                }

                71 -> {
                    // The pair holds a node id and a Long; for example, ("a", 45) sets that node's
                    // text to "45ms".
                    val content = intent!!.getSerializableExtra("content") as Pair<String, Long>
                    val node = dataMap[content.first]
                    if (node != null){
                        node.pingSpeed = "${content.second}ms"
                        // indexOf returns -1 when the node is not in nodeList, and in that case no
                        // row is redrawn.
                        val index = nodeList.indexOf(node)
                        if (index >= 0){
                            binding!!.recyclerView.adapter!!.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }
    /**
     * lateinit: reading these before assignment throws, whether from a refresh click or from the
     * receiver.
     */
    lateinit var nodeList: List<NetNodeInfo>
    lateinit var dataMap: Map<String, NetNodeInfo>
    var adPools: MaxFeedListDataPools? = null
    var skipAdOnResume: Boolean = true
}
