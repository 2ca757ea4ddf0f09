/*
 * Keeps a tab strip and a pager in step by moving the tab indicator, switching the page, then
 * giving the pager focus.
 */
package re.touchwa.rdstv.utils

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

object ContentTools {
    fun swipePage(index: Int, tabView: TabLayout, pagerView: ViewPager2) {
        tabView.setScrollPosition(index, 0f, true)
        pagerView.setCurrentItem(index)
        pagerView.requestFocus()
    }
}
