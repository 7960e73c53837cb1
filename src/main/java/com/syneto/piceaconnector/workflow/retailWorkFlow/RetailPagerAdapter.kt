/*
 * Supplies the three retail pages to a ViewPager2 and keeps references to the fragments it
 * creates. Positions follow RetailFragment values, and item ids equal positions, so containsItem
 * accepts exactly 0 to 2.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.syneto.piceaconnector.workflow.retailWorkFlow.fragments.DGSFragment
import com.syneto.piceaconnector.workflow.retailWorkFlow.fragments.DeviceFragment
import com.syneto.piceaconnector.workflow.retailWorkFlow.fragments.VerifyFragment

class RetailPagerAdapter(fragment: FragmentActivity) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 3

    var deviceFragment: DeviceFragment? = null
    private var verifyFragment: VerifyFragment? = null
    var dgsFragment: DGSFragment? = null

    /**
     * Any position other than 0 or 1 yields a DGSFragment. Each call replaces the stored
     * reference, so a field holds the most recently created instance, or null before its page is
     * created.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            RetailFragment.Device.value -> DeviceFragment().also { deviceFragment = it }
            RetailFragment.Verify.value -> VerifyFragment().also { verifyFragment = it }
            else -> DGSFragment().also { dgsFragment = it }
        }
    }

    /**
     * Ids equal positions, which keeps them stable and inside the range containsItem accepts.
     */
    override fun getItemId(position: Int): Long { return position.toLong() }

    /**
     * An id counts as present when it is one of the fixed page ids, 0 to 2, whether or not its
     * fragment has been created yet.
     */
    override fun containsItem(itemId: Long): Boolean {
        return itemId >= 0 && itemId < itemCount

    }
}
