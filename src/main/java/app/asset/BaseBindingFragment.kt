/*
 * Provides a ViewBinding fragment base that uses reflection to find the binding class given as its
 * type argument and calls that class's static inflate method to build the view. onCreate must run
 * before onCreateView, because it looks up the method that onCreateView invokes. View creation
 * then sets up the node-list screen: the status bar, a native ad pool, a broadcast receiver, the
 * server list and two button handlers. onDestroyView reverses the receiver and the animation and
 * drops the binding.
 */
package app.asset

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import app.asset.node.NetNodeInfo
import app.asset.node.NodeListAdapter
import app.remote.config.RemoteDataManager
import app.ui.binding.FragmentNetNodeBinding
import com.gyf.immersionbar.ImmersionBar
import com.solrarix.vs.bestfaster.ad.MaxAdManager
import com.solrarix.vs.bestfaster.ad.MaxFeedListDataPools
import com.solrarix.vs.bestfaster.ui.node.NetNodeListFragment
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType

/**
 * 基类Fragment 通过 ViewBinding 实现
 */
@Suppress("unused", "PrivateApi", "UNCHECKED_CAST")
abstract class BaseBindingFragment<out T : ViewBinding> : Fragment() {

    /**
     * Set only in onCreate when the direct superclass is parameterized; otherwise it stays
     * uninitialized and onCreateView throws when it reads it.
     */
    private lateinit var inflateMethod: Method
    /**
     * Non-null only from onCreateView until onDestroyView.
     */
    var binding: @UnsafeVariance T? = null


    // 在onCreate()方法中获取inflate()方法
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = javaClass.genericSuperclass ?: return
        if (type is ParameterizedType) {
            // The first type argument is the binding class; generated bindings have a static
            // inflate(LayoutInflater, ViewGroup, boolean), matched here by its exact parameter
            // types.
            inflateMethod = (type.actualTypeArguments[0] as Class<T>).getMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.javaPrimitiveType
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The receiver is null because inflate is static; attachToParent is false because the
        // fragment manager attaches the returned root itself.
        binding = inflateMethod.invoke(null, inflater, container, false) as T

        // 沉浸式状态栏
        val statusBarView = (binding as FragmentNetNodeBinding?)?.statusBar
        if (statusBarView != null) {
            ImmersionBar.with(this).statusBarView(statusBarView).init()
        }

        // Only a NetNodeListFragment with a FragmentNetNodeBinding can use this base: this cast
        // and the next one throw ClassCastException for any other subclass or binding type.
        val fragment = this as NetNodeListFragment
        val nodeBinder = binding!! as FragmentNetNodeBinding

        MaxAdManager.helper.onPause(requireActivity())
        // 广告
        fragment.adPools = MaxFeedListDataPools(
            fragment.requireActivity(),
            nodeBinder.adContainer
        ).also {
            it.loadNativeAd()
        }

        // 接收广播
        fragment.requireActivity().registerReceiver(
            fragment.msgReceiver,
            IntentFilter("com.v2ray.ang.action.activity")
        )

        // 设置列表视图
        RemoteDataManager.currentConfig?.vpsconfig?.let { vpsconfig ->
            val list = vpsconfig.map {
                NetNodeInfo(it.config, it.guid, "")
            }
            fragment.nodeList = list
            // For duplicate guids, nodeList keeps every entry but dataMap keeps only the last one;
            // with ids a, b, a, the list has three items and the map has two.
            fragment.dataMap = list.associateBy { it.id }

            nodeBinder.recyclerView.layoutManager =
                LinearLayoutManager(fragment.requireContext(), LinearLayoutManager.VERTICAL, false)
            nodeBinder.recyclerView.adapter = NodeListAdapter(list)
        }

        // 刷新按钮点击监听
        nodeBinder.ivPing.setOnClickListener {
            NetNodeListFragment.onRefreshClick(fragment, it)
        }

        // Return主界面
        nodeBinder.ivBack.setOnClickListener {
            NetNodeListFragment.onBackClick(fragment, it)
        }

        return binding!!.root
    }


    //必须执行解除绑定
    override fun onDestroyView() {
        super.onDestroyView()

        val fragment = this as NetNodeListFragment
        // This must match the registration in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireActivity().unregisterReceiver(fragment.msgReceiver)
        fragment.animator.cancel()

        // Clears the reference so the fragment does not hold on to the destroyed view hierarchy.
        binding = null
    }

}
