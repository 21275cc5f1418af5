/*
 * Supplies a fixed, prebuilt list of fragments to a ViewPager2: the page count is the list size,
 * and each position returns the fragment stored at that index.
 */
package app.asset

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * 功能 Fragment 列表适配器
 */
class FragmentListAdapter(fragmentActivity: FragmentActivity, val mFragments: List<Fragment>) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = mFragments.size

    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }
}
