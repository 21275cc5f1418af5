package com.solrarix.vs.bestfaster.ui.node

import android.os.Bundle
import com.solrarix.vs.bestfaster.R
import com.solrarix.vs.bestfaster.ui.BaseActivity

class NodeListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_node_list)
        // Places the node list fragment in R.id.container, so the layout must define that id. A
        // recreated activity keeps its restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.container, NetNodeListFragment()).commit()
    }

}
