/*
 * Serves a replaceable list of ready-made fragments to a ViewPager2. createFragment returns the
 * stored instance instead of building a new one, and item ids come from each fragment's hashCode.
 * updateFragments swaps the list and reports a full change, and FragmentStateAdapter then uses
 * containsItem to tell which old ids are still present.
 */
package app.rights

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPager2FragmentAdapter(fa: FragmentActivity, fragmentList: List<Fragment>) :
    FragmentStateAdapter(fa) {
    fun updateFragments(fragments: List<Fragment>) {
        Log.d(TAG, "updateList: fragments=$fragments")
        this.fragments = fragments
        notifyDataSetChanged()
    }

    var fragments: List<Fragment>
        private set

    init {
        this.fragments = fragmentList
    }

    override fun getItemId(position: Int): Long {
        // The id is the fragment's hashCode widened to Long, so containsItem must apply the same
        // conversion for the ids to match.
        return fragments[position].hashCode().toLong()
        // 根据对应的fragment返回独一无二id
    }

    override fun containsItem(itemId: Long): Boolean {
        for (fragment in fragments) {
            // 通过fragment返回的hashCode 来判断是不是原来的数据
            if (fragment.hashCode().toLong() == itemId) {
                return true
            }
        }
        return false
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    companion object {
        private const val TAG = "ViewPager2FragmentAdapt"
    }
}
