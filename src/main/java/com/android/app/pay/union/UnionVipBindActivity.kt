/*
 * Opens the union order binding list from the order page that UnionOrderManager already holds, and
 * closes when there is none. The page is kept in a companion field so UnionVipAdapter can pass it
 * to bindOrder. The adapter field is public so bind results can push a reloaded list into it. The
 * refresh icon reloads the orders and spins until the reload callback runs.
 */
package com.android.app.pay.union

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.bravorio.fsds.account.BaseActivity
import com.bravorio.fsds.account.banner.BaseAdapter
import com.bravorio.version.R
import order.UnionOrder
import order.UnionOrderManager
import order.UnionOrderPage

class UnionVipBindActivity : BaseActivity() {

    override val pageTitle: String
        get() = "联合会员权益绑定列表页"

    private lateinit var mContext: Context
    lateinit var adapter: BaseAdapter<UnionOrder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_bind_union)
        BiReport.getInstance()
            .putKey("da_activity", pageTitle)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")

        // Stored in the companion, so it outlives this instance and is replaced each time the
        // screen is created.
        cachedBindInfo = UnionOrderManager.getOrderPage()
        if (cachedBindInfo == null) {
            // finish() does not end onCreate, so without a page the lines below still run and bind
            // an empty list before the screen closes.
            finish()
        }
        val orderList = cachedBindInfo?.orders ?: ArrayList()
        val recyclerView = findViewById<RecyclerView>(R.id.bind_union_recycler)

        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        Log.d("UnionVipBindActivity", "onCreate: orderList = $orderList")
        adapter = UnionVipAdapter(orderList, this, mContext)
        recyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        findViewById<ImageView>(R.id.iv_refresh).setOnClickListener { view ->
            val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f).apply {
                duration = 600
                // The icon spins without end at 600 ms per turn; only the reload callback cancels
                // it.
                repeatCount = ObjectAnimator.INFINITE
            }
            animator.start()
            UnionOrderManager.loadOrders(mContext, true) {
                animator.cancel()
                val newList = UnionOrderManager.getOrderPage()?.orders ?: ArrayList()
                // Uses the same null-to-empty fallback as after a bind, so a missing page clears
                // the list.
                adapter.upDateData(newList)
            }
        }
    }

    companion object {
        private var cachedBindInfo: UnionOrderPage? = null

        fun getBindInfo(): UnionOrderPage? = cachedBindInfo
    }
}
