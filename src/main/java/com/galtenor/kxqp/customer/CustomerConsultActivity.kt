/*
 * Presents the customer-consult screen: five cards each lead to a contact or feedback route, and a
 * text view shows the reception hours. onCreate assigns mContext, reports an activity event,
 * inflates the layout and then calls initViews, which makes this activity the click listener of
 * the back button and the five card arrows. onClick branches on the tapped view's id. Two cards
 * open a dialog whose buttons are bound to the private handlers below; each handler dismisses that
 * dialog through RewardAdUtil, and the confirm handlers first dial or start an activity. The other
 * cards dial or start an activity directly.
 */
package com.galtenor.kxqp.customer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.RewardAdUtil
import com.bravorio.fsds.account.BaseActivity2
import com.bravorio.fsds.account.CustomerServiceHelper
import com.bravorio.fsds.account.DialogUtil
import com.bravorio.fsds.account.WebViewActivity
import com.bravorio.version.R
import com.bravorio.fsds.customer.FeedbackActivity2
import com.bravorio.fsds.customer.FeedbackRecordActivity
import com.bravorio.fsds.customer.GetCustomerPhoneActivity
import com.bravorio.fsds.common.SpM

class CustomerConsultActivity : BaseActivity2(), View.OnClickListener {
    /**
     * Set to this activity at the start of onCreate; initViews and every click path read it, so it
     * must be assigned before initViews is called, or the lateinit access throws.
     */
    lateinit var mContext: Context
    /**
     * Must run after setContentView, because each findViewById looks in the inflated
     * activity_customer_center layout; an id absent from it yields null and the setOnClickListener
     * call throws.
     */
    fun initViews() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.card1_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card2_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card3_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card4_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card5_arrow).setOnClickListener(this)
        val tvReceptionTime: TextView = findViewById<View>(R.id.tv_reception_time) as TextView
        // The hours CustomerServiceHelper.loadConfig stored from the server; the bundled workday
        // text while none (or an empty one) is stored.
        val reception = SpM.getString(mContext, "customer_service_info", "reception_time", "")
            .ifEmpty { getString(R.string.customer_workday_time) }
        // the stored text holds escaped "\n" sequences; turn them into real line breaks
        val replace = reception!!.replace("\\\\n".toRegex(), "\n")
        tvReceptionTime.text = replace
    }

    override fun onClick(view: View?) {
        // A null view, or an id outside these six, matches no branch, so the tap is ignored.
        when (view?.id) {
            R.id.back -> {
                finish()
            }
            R.id.card1_arrow -> {
                val createDialog: Dialog = DialogUtil.createDialog(mContext, R.layout.dialog_payment_complaint)
                // The left button dials and closes the dialog, the right one opens the
                // phone-collection screen, and the close icon only dismisses; each handler is
                // given createDialog so it can dismiss this same instance.
                createDialog.findViewById<View>(R.id.tv_left_btn).setOnClickListener { view -> dialCustomerService(createDialog, view) }
                createDialog.findViewById<View>(R.id.tv_right_btn).setOnClickListener { view -> onPhoneDialogConfirm(createDialog, view) }
                createDialog.findViewById<View>(R.id.iv_close).setOnClickListener { view -> onPhoneDialogClose(createDialog, view) }
                RewardAdUtil.showDialog(createDialog)
            }
            R.id.card2_arrow -> {
                // Dials at once with no dialog, through the same helper that the left button of
                // the card1 dialog calls.
                CustomerServiceHelper.dialPhone(mContext)
            }
            R.id.card3_arrow -> {
                val createDialog: Dialog = DialogUtil.createDialog(mContext, R.layout.dialog_service_promise)
                // Confirm opens FeedbackActivity2; the close icon only dismisses.
                createDialog.findViewById<View>(R.id.tv_btn).setOnClickListener { view -> onFeedbackDialogConfirm(createDialog, view) }
                createDialog.findViewById<View>(R.id.iv_close).setOnClickListener { view -> onFeedbackDialogClose(createDialog, view) }
                RewardAdUtil.showDialog(createDialog)
            }
            R.id.card4_arrow -> {
                startActivity(Intent(mContext, FeedbackRecordActivity::class.java))
            }
            R.id.card5_arrow -> {
                val intent = Intent(mContext, WebViewActivity::class.java)
                // The URL and the app_comment marker are passed to WebViewActivity only as these
                // two extras.
                intent.putExtra("click_url", CommonData.APP_COMMENT_URL)
                intent.putExtra("from", "app_comment")
                startActivity(intent)
            }
        }
    }

    //******************************** 客户信息接收 dialog ********************************
    private fun onPhoneDialogConfirm(createDialog: Dialog, view: View) {
        // The next screen is started before the dialog is dismissed; both confirm handlers keep
        // this order.
        startActivity(Intent(mContext, GetCustomerPhoneActivity::class.java))
        RewardAdUtil.dismissDialog(createDialog)
    }

    private fun onPhoneDialogClose(createDialog: Dialog, view: View) {
        RewardAdUtil.dismissDialog(createDialog)
    }

    //******************************** 意见反馈 ********************************
    private fun onFeedbackDialogConfirm(createDialog: Dialog, view: View) {
        startActivity(Intent(mContext, FeedbackActivity2::class.java))
        RewardAdUtil.dismissDialog(createDialog)
    }

    private fun onFeedbackDialogClose(createDialog: Dialog, view: View) {
        RewardAdUtil.dismissDialog(createDialog)
    }

    private fun dialCustomerService(createDialog: Dialog, view: View) {
        CustomerServiceHelper.dialPhone(mContext)
        RewardAdUtil.dismissDialog(createDialog)
    }

    /**
     * The same title is sent as da_activity in the report made in onCreate.
     */
    override fun getPageTitle(): String = "联系客服"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // Records an activity event named onCreate for this page before the layout is set.
        BiReport.getInstance().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_customer_center)
        initViews()
        // initViews has already read the stored reception hours before this call, so nothing
        // stored here changes the text just shown.
        CustomerServiceHelper.loadConfig(mContext)
    }

    companion object
}
