/*
 * Lists union orders and lets the user copy an order number or act on the order's status. Each row
 * reads skuBrand, orderNumber, statusMsg and status from a UnionOrder. Status 0 triggers a bind
 * through UnionOrderManager.bindOrder, status 999 opens customer service, and any other status
 * leaves the button disabled. After a bind attempt, BindResultListener reloads the orders whether
 * it succeeded or failed, then hands the new list to the activity's adapter.
 */
package com.android.app.pay.union

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.bravorio.fsds.account.ApiClient
import com.bravorio.fsds.account.CustomerServiceHelper
import com.bravorio.fsds.account.ToastUtil
import com.bravorio.fsds.account.banner.BaseAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder
import com.bravorio.version.R
import order.UnionOrder
import order.UnionOrderManager

class UnionVipAdapter(
    data: List<UnionOrder>,
    private val activity: UnionVipBindActivity,
    context: Context
) : BaseAdapter<UnionOrder>(context, R.layout.item_bind_union_vip, data) {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val orderBean = mDatas[position]
        (holder.getView<TextView>(R.id.order_name)).text = orderBean.skuBrand
        (holder.getView<TextView>(R.id.order_number)).text =
            activity.getString(R.string.union_order_number) + orderBean.orderNumber

        val toBindTv = holder.getView<TextView>(R.id.tv_to_bind)
        // A non-empty statusMsg is shown as is; an empty one falls back to the to_bind string.
        toBindTv.text = orderBean.statusMsg.ifEmpty { activity.getString(R.string.to_bind) }
        // Only statuses 0 and 999 have click actions below, so every other status gets a disabled
        // button.
        toBindTv.isEnabled = orderBean.status == 0 || orderBean.status == 999
        // Status 999 removes the background (resource 0) and uses color_ff5f53. Every other status
        // uses bg_bind_btn_union_4 and color_5A491E.
        toBindTv.setBackgroundResource(
            if (orderBean.status == 999) 0
            else R.drawable.bg_bind_btn_union_4
        )
        toBindTv.setTextColor(
            if (orderBean.status == 999)
                toBindTv.resources.getColor(R.color.color_ff5f53)
            else
                toBindTv.resources.getColor(R.color.color_5A491E)
        )
        // The divider is hidden only on the first row, so lines appear between rows and not above
        // the list.
        holder.getView<android.view.View>(R.id.line).visibility =
            if (position == 0) android.view.View.GONE else android.view.View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        (holder.getView<TextView>(R.id.tv_copy)).setOnClickListener {
            // The position is read at click time, because the holder may have been rebound to
            // another order since it was created.
            val text = mDatas[holder.adapterPosition].orderNumber
            val clip = ClipData.newPlainText("text", text)
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(clip)
            ToastUtil.showToast(mContext, R.string.copy_to_clipboard)
        }
        (holder.getView<TextView>(R.id.tv_to_bind)).setOnClickListener {
            val orderBean = mDatas[holder.adapterPosition]
            when (orderBean.status) {
                0 -> {
                    BiReport.getInstance().clickView(
                        activity.pageTitle,
                        "${activity.pageTitle}-去绑定"
                    )
                    // The bind info comes from the activity's companion, which is filled when
                    // UnionVipBindActivity is created. The listener takes this adapter for its
                    // context and the activity for the adapter it refreshes.
                    UnionOrderManager.bindOrder(
                        mContext,
                        UnionVipBindActivity.getBindInfo()!!,
                        orderBean,
                        BindResultListener(this, activity)
                    )
                }
                999 -> {
                    BiReport.getInstance().clickView(
                        activity.pageTitle,
                        "${activity.pageTitle}-有异常联系客服"
                    )
                    CustomerServiceHelper.openCustomerService(mContext)
                }
            }
        }
        return holder
    }

    /**
     * Success and failure are handled the same way: both reload the orders with
     * UnionOrderManager.loadOrders(..., true), so each row then shows the status the reloaded page
     * reports.
     */
    class BindResultListener(
        private val adapter: UnionVipAdapter,
        private val activity: UnionVipBindActivity
    ) : ApiClient.ApiCallback {
        override fun onFailed(info: String?) {
            Log.d("UnionVipBindActivity", "onFailed: ")
            update()
        }

        override fun onSuccess(response: String?) {
            Log.d("UnionVipBindActivity", "onSuccess: ")
            update()
        }

        private fun update() {
            // The new list goes to activity.adapter, while the adapter field only supplies
            // mContext. When created from the click handler above, both point to the same adapter
            // object.
            UnionOrderManager.loadOrders(adapter.mContext, true) {
                // A null page gives an empty list, which clears every row.
                val newList = UnionOrderManager.getOrderPage()?.orders ?: ArrayList()
                activity.adapter.upDateData(newList)
            }
        }
    }
}
