/*
 * Builds a horizontal bar of equally weighted tabs, each an icon with a label beneath it, and
 * tracks which tab is highlighted. Tabs come in through setTabs, addTab or appendTab, and each
 * child view sits at the same index in tabViews, which removeTab and setSelected rely on. Clicks
 * and setSelected both end in selectTab. It asks onTabSelectedCallback before moving the
 * highlight, so a host can refuse the change or treat an entry as a plain button by giving it
 * isTab false.
 */
package com.galtenor.kxqp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.kwad.sdk.R
import com.bravorio.fsds.account.ConnectionChecker
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.fsds.util.log.LogUtil

class TabBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Data for one tab. With isTab false, clicks still reach the callback but never move the
     * highlight; with isScale, the selected tab shows a larger icon and no label.
     */
    data class TabBarBean @JvmOverloads constructor(
        var name: String,
        @DrawableRes
        var drawableRes: Int,
        var isTab: Boolean,
        var isScale: Boolean = false
    )

    /**
     * Kept in the same order as the child views, so one index addresses both.
     */
    private val tabViews = ArrayList<TabView>()
    private val tag = "TabBarLayout"
    var onTabSelectedCallback: OnTabSelectedCallback? = null

    init {
        orientation = HORIZONTAL
    }

    /**
     * A position of -1 appends the tab. Any other value inserts it there and must lie between 0
     * and getTabCount(), or addView throws.
     */
    fun addTab(position: Int, data: TabBarBean) {
        val tabView = TabView(context, data).apply {
            // For appended tabs the index is read when clicked, as the tab's place in the list.
            setOnClickListener { selectTab(
                if (position == -1) tabViews.indexOf(this) else  position, this, true) }
        }
        // Width 0 with weight 1 splits the bar's width evenly; for example, four tabs each take a
        // quarter.
        val layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        if (position == -1) {
            addView(tabView, layoutParams)
            tabViews.add(tabView)
        } else {
            addView(tabView, position, layoutParams)
            tabViews.add(position, tabView)
        }
    }

    fun appendTab(data: TabBarBean) {
        addTab(-1, data)
    }

    class TabView(context: Context, val bean: TabBarBean) : RelativeLayout(context) {
        private val icon: ImageView
        private val label: TextView
        init {
            setPadding(0, DensityUtil.dp2px(context, 3f), 0, DensityUtil.dp2px(context, 3f))
            icon = ImageView(context).apply {
                id = View.generateViewId()
                setImageResource(bean.drawableRes)
                layoutParams = LayoutParams(DensityUtil.dp2px(context, 24f), DensityUtil.dp2px(context, 24f)).apply {
                    addRule(CENTER_HORIZONTAL)
                }
            }
            addView(icon)
            label = TextView(context).apply {
                    textSize = 9f
                    text = bean.name
                    setTextColor(context.resources.getColor(R.color.color_333333))
                    layoutParams = LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = DensityUtil.dp2px(context, 2f)
                        addRule(CENTER_HORIZONTAL)
                        addRule(BELOW, icon.id)
                    }
            }
            addView(label)
        }

        /**
         * Selecting turns the label from color_333333 to color_37b640. With isScale, the label is
         * also hidden and the icon size goes from 24f to 34f through dp2px, and back again on
         * deselect.
         */
        override fun setSelected(selected: Boolean) {
            super.setSelected(selected)
            label.setTextColor(context.resources.getColor(
                if (selected) com.bravorio.fsds.R.color.color_37b640
                else R.color.color_333333)
            )
            if (bean.isScale) {
                label.visibility = if (selected) View.GONE else View.VISIBLE
                icon.layoutParams.width = DensityUtil.dp2px(context, if (selected) 34f else 24f)
                icon.layoutParams.height = DensityUtil.dp2px(context, if (selected) 34f else 24f)
            }
        }
    }

    /**
     * Returns at once for a tab that is already selected, so a second click does not call the
     * callback again. With a callback set, a false answer or a bean with isTab false leaves the
     * highlight where it was; with no callback, any tab gets highlighted. Otherwise every tab is
     * cleared before this one is set, so at most one stays selected.
     */
    private fun selectTab(position: Int, tabView: TabView, isClick: Boolean) {
        if (tabView.isSelected) {
            return
        }
        LogUtil.debug(tag, "onTabClick: isClick：${isClick}")
        onTabSelectedCallback?.let {
            if (!it.onTabSelected(position, tabView.bean) || !tabView.bean.isTab) {
                return
            }
        }
        tabViews.forEach {
            it.isSelected = false
        }
        tabView.isSelected = true
    }

    /**
     * Indexes outside the list are ignored. The view and the list entry are removed at the same
     * index, which keeps the two aligned.
     */
    fun removeTab(position: Int) {
        if (position in 0 until tabViews.size) {
            removeViewAt(position)
            tabViews.removeAt(position)
        }
    }

    fun getTabCount() = tabViews.size

    interface OnTabSelectedCallback {
        /**
         * @return true表示允许切换选中tab。 false表示不允许切换选中tab。
         */
        fun onTabSelected(position: Int, bean: TabBarBean): Boolean
    }

    fun setTabs(dataList: List<TabBarBean>) {
        // The list and the views of earlier tabs are both cleared.
        tabViews.clear()
        removeAllViews()
        dataList.forEachIndexed { index, bean ->
            val tabView = TabView(context, bean)
            tabViews.add(tabView)
            // Clicks do nothing while ConnectionChecker.isBlocked reports true for this context.
            tabView.setOnClickListener {
                if (ConnectionChecker.isBlocked(context)) {
                    return@setOnClickListener
                }
                selectTab(index, tabView, true)
            }
            val layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
            layoutParams.weight = 1f
            addView(tabView, layoutParams)
        }
        // Selects the first tab through selectTab with isClick false, so the callback is consulted
        // just as for a click. An empty list selects nothing.
        setSelected(0)
    }

    /**
     * Indexes outside the list are ignored. This takes an Int and is distinct from
     * View.setSelected(Boolean), which TabView overrides.
     */
    fun setSelected(index: Int) {
        if (index in 0 until tabViews.size) {
            tabViews[index].let {
                selectTab(index, it, false)
            }
        }
    }
}
