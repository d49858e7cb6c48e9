/*
 * Shows the auto-renew subscription management screen. It has a user header, VIP and ad-free time
 * text, a grid of VIP rights, and a section that holds either the current renewal details or a
 * purchase view. onCreateView builds the views and fills the renewal section. onResume rebuilds
 * that section only when the stored rid differs from the one captured at creation or the last
 * onPause; it always refreshes the user header and any pending purchase view. Cancelling renewal
 * goes through a confirm dialog and a server call, whose callback clears the stored cycle status
 * and rebuilds the section. The context set in onAttach is required by every method.
 */
package app.elvetix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ResourceUtil2
import com.galtenor.kxqp.util.RewardAdUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.bravorio.version.GameUtil
import com.bravorio.version.R
import com.bravorio.fsds.account.ApiClient
import com.bravorio.fsds.account.CustomerServiceHelper
import com.bravorio.fsds.account.DialogUtil
import com.bravorio.fsds.account.LoadingDialog
import com.bravorio.fsds.account.LoginActivity
import com.bravorio.fsds.account.OrderInfo
import com.bravorio.fsds.account.PayPageHost
import com.bravorio.fsds.account.SpStateNative
import com.bravorio.fsds.account.ToastUtil
import com.bravorio.fsds.account.UserInfoActivity
import com.bravorio.fsds.account.VipUtil
import com.bravorio.fsds.account.banner.CommonAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder
import com.bravorio.fsds.ads.banner.ImagePicker
import com.bravorio.fsds.account.banner.VipCenterActivity
import com.bravorio.fsds.common.SpM
import com.bravorio.fsds.ppp.ali.PU
import com.bravorio.fsds.util.log.LogUtil
import device.DeviceUtil
import org.json.JSONObject
import page.PageNameProvider
import phoneinfo.PhoneInfoUser

/**
 * getPageName is used as the prefix of every analytics label this fragment reports, so renaming
 * the string resource changes all of them.
 */
class ElveTixManagerFragment : Fragment(), PageNameProvider {

    private lateinit var vipInfoText: TextView
    private lateinit var noAdTimeText: TextView
    private lateinit var memberName: TextView
    private lateinit var headPortrait: ImageView
    private lateinit var vipLogo: ImageView

    /**
     * Assigned in onAttach, so no method here may run before the fragment is attached.
     */
    private lateinit var context: Context
    private lateinit var rootView: View
    /**
     * The rid captured at creation and at each onPause; onResume compares the current rid against
     * it to detect an account switch while the page was hidden.
     */
    private lateinit var currentRid: String

    public companion object {
        /**
         * Shared by every instance and never assigned here; it is handed to PU both when the
         * purchase view is created and when it is refreshed on resume.
         */
        public var order: OrderInfo? = null
    }

    /**
     * Holds whatever createElveTixView last returned, which may be null; it is only assigned in
     * the non-restricted purchase branch of refreshCycleData.
     */
    private var pendingView: View? = null

    override fun getPageName(): String {
        return getString(R.string.auto_renew_manager)
    }

    /**
     * The logo is hidden as soon as any one of the three checks passes, and shown only when all
     * three fail.
     */
    private fun updateVipLogo() {
        if (VipUtil.isVipUser(context) || VipUtil.isMemberActive(context) || PU.isCycleEnabled(
                context
            )
        ) {
            GameUtil.setVisible(vipLogo, false)
        } else {
            Log.d("ElveTixManagerActivity", "changeVipLogoStatus: ")
            GameUtil.setVisible(vipLogo, true)
        }
    }

    /**
     * Builds the detail block shown while a renewal cycle is active. The first three rows share
     * one color, a 14sp size and fake bold; RenewInfoCallback later overwrites the text of the
     * first two. The fourth row reports its own text as the click label and then opens the cancel
     * confirmation.
     */
    private fun inflateRenewDetail(): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_cycle_auto_renew_detail_2, null)
        val textColor = Color.parseColor("#564D31")
        val renewTextDesc = view.findViewById<TextView>(R.id.renew_item_desc).also {
            it.setTextColor(textColor)
            it.textSize = 14f
            it.paint.isFakeBoldText = true
        }
        val renewTextDesc2 = view.findViewById<TextView>(R.id.renew_item_desc_2).also {
            it.setTextColor(textColor)
            it.textSize = 14f
            it.paint.isFakeBoldText = true
        }
        val renewTextDesc3 = view.findViewById<TextView>(R.id.renew_item_desc_3).also {
            it.setTextColor(textColor)
            it.textSize = 14f
            it.paint.isFakeBoldText = true
        }
        val renewTextDesc4 = view.findViewById<TextView>(R.id.renew_item_desc_4)
        renewTextDesc4.setOnClickListener {
            BiReport.getInstance()
                .clickView(getPageName(), "${getPageName()}-${renewTextDesc4.text}")
            showCancelRenewDialog()
        }
        return view
    }

    /**
     * When the host implements PayPageHost, its top and bottom bars are hidden and its background
     * is replaced, so this page draws its own header and back button.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        if (context is PayPageHost) {
            context.setTopBarVisible(false)
            context.setBottomBarVisible(false)
            context.setBackground(context, context.getDrawable(R.drawable.bg_pay_more_top))
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_elvetix_manager, null)
        // One creation event is reported per inflation of the view.
        BiReport.getInstance().putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        // Capture the rid before building views so that the first onResume sees no change and does
        // not rebuild the section a second time.
        currentRid = SpStateNative.getInstance().getRid(context)
        initViews()
        // The user header is not filled here; it is filled by refreshUserInfo in onResume, which
        // always follows view creation.
        refreshCycleData()
        return rootView
    }

    override fun onPause() {
        super.onPause()
        currentRid = SpStateNative.getInstance().getRid(context)
    }

    override fun onResume() {
        super.onResume()
        // If the logged-in account changed while the page was hidden, for example after logging in
        // from the header, the renewal section is rebuilt for the new account.
        val newRid = SpStateNative.getInstance().getRid(context)
        if (!TextUtils.equals(currentRid, newRid)) {
            refreshCycleData()
        }
        refreshUserInfo()
        // pendingView is only set when the purchase view was built. Refreshing it on resume lets
        // it reflect order after the user returns from a payment screen.
        pendingView?.let {
            PU.refreshPendingView(context, order, it)
        }
    }

    /**
     * Assigns the lateinit views used by refreshUserInfo, so it must run before the first
     * onResume.
     */
    private fun initViews() {
        CustomerServiceHelper.init(context)
        rootView.findViewById<ImageView>(R.id.contact_customer_service).setOnClickListener {
            BiReport.getInstance().clickView(
                getPageName(),
                "${getPageName()}-顶部右上角-联系客服icon"
            )
            CustomerServiceHelper.openService(context)
        }
        rootView.findViewById<View>(R.id.pay_nav_back).setOnClickListener {
            (context as Activity).finish()
        }
        headPortrait = rootView.findViewById(R.id.icon_pay_main)
        memberName = rootView.findViewById(R.id.user_name)
        rootView.findViewById<View>(R.id.ll_member).setOnClickListener {
            // When the environment check fails, only a network-error toast is shown and no screen
            // is opened.
            if (!PhoneInfoUser.isEnvironmentNormal(context)) {
                ToastUtil.show(
                    context,
                    ResourceUtil2.getString(context, R.string.umcsdk_network_error)
                )
                return@setOnClickListener
            }
            val intent: Intent
            // Logged-in users go to their profile and others go to login; each case reports a
            // different click label.
            if (SpStateNative.getInstance().isLoggedIn(context)) {
                BiReport.getInstance().clickView(getPageName(), "${getPageName()}-顶部个人信息")
                intent = Intent(context, UserInfoActivity::class.java)
            } else {
                BiReport.getInstance().clickView(getPageName(), "${getPageName()}-立即登录")
                intent = Intent(context, LoginActivity::class.java)
            }
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
        }
        vipInfoText = rootView.findViewById(R.id.pay_adv)
        noAdTimeText = rootView.findViewById(R.id.tv_no_ad_time)
        vipLogo = rootView.findViewById(R.id.vip_logo)
        // On restricted devices the rights section is hidden and no adapter is ever attached.
        if (!DeviceUtil.isRestrictedDevice(context)) {
            val recycler = rootView.findViewById<RecyclerView>(R.id.vip_right_recycler)
            val vipRightsList: MutableList<VipCenterActivity.RightItem?> = ArrayList()
            val moreMulti: String = context.getString(R.string.more_multi)
            vipRightsList.add(VipCenterActivity.RightItem(R.drawable.icon_more_multi, moreMulti))
            val notAds: String = context.getString(R.string.no_advertise)
            vipRightsList.add(VipCenterActivity.RightItem(R.drawable.icon_no_ad, notAds))
            val noble: String = context.getString(R.string.noble_identity)
            vipRightsList.add(VipCenterActivity.RightItem(R.drawable.vip_right_logo, noble))
            val vipCoursePhone: String = context.getString(R.string.vip_customer_service)
            vipRightsList.add(
                VipCenterActivity.RightItem(
                    R.drawable.vip_rights_customer_service,
                    vipCoursePhone
                )
            )
            val vipRightsAdapter = VipRightsAdapter(vipRightsList, context)
            // The span count equals the item count, which is four, so all rights sit in a single
            // row.
            val spanCount = vipRightsList.size
            recycler.setLayoutManager(GridLayoutManager(context, spanCount))
            recycler.setHasFixedSize(true)
            recycler.setAdapter(vipRightsAdapter)
        } else {
            rootView.findViewById<View>(R.id.layout_vip_rights).visibility = View.GONE
        }
    }

    /**
     * Binds one rights entry per cell. The !! on the item holds only because every entry added in
     * initViews is non-null.
     */
    internal class VipRightsAdapter(l: MutableList<VipCenterActivity.RightItem?>?, c: Context?) :
        CommonAdapter<VipCenterActivity.RightItem?>(c, R.layout.item_new_vip_rights, l) {
        override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
            val item = mDatas.get(position)!!
            val itemImage = holder.getView(R.id.item_img) as ImageView
            val itemText = holder.getView(R.id.item_describe) as TextView
            itemImage.setImageResource(item.iconRes)
            itemText.setTextColor(
                mContext!!.resources.getColor(
                    com.kwad.sdk.R.color.color_333333
                )
            )
            itemText.text = item.text
        }
    }

    /**
     * The left button confirms the cancellation: it dismisses the dialog, reports the click, shows
     * a loading dialog and posts an empty body to the cancel URL. The right button only dismisses
     * and reports. Exposure is reported after the dialog is shown.
     */
    private fun showCancelRenewDialog() {
        val dialog = DialogUtil.createDialog(context, R.layout.dialog_cancel_auto_renew)
        val nonAdTxt = dialog.findViewById<View>(R.id.item_multi)
        // The item is hidden only when the device is restricted and the no-ad time check also
        // passes.
        if (DeviceUtil.isRestrictedDevice(context) && VipUtil.isNoAdTimeHidden(context, false)) {
            nonAdTxt.visibility = View.GONE
        }
        val leftBtn = dialog.findViewById<TextView>(R.id.tv_left)
        leftBtn.setOnClickListener {
            dialog.dismiss()
            BiReport.getInstance().putKey("da_activity", getPageName())
                .putKey(
                    "da_dialog",
                    "${getPageName()}-取消连续包月续费二次确认弹窗"
                )
                .putKey(
                    "da_view",
                    "${getPageName()}-取消连续包月续费二次确认弹窗-${leftBtn.text}"
                )
                .apply("da_click")
            // CancelRenewCallback closes this loading dialog on failure and in the finally block
            // on success, so it never stays open after a reply.
            LoadingDialog.getInstance().show(context)
            LoadingDialog.getInstance().showWithMessage(R.string.process_ongoing)
            ApiClient.getInstance().postAsync(
                CommonData.CYCLE_RENEW_CANCEL_URL,
                "", CancelRenewCallback(this)
            )
        }
        val rightBtn = dialog.findViewById<TextView>(R.id.tv_right)
        rightBtn.setOnClickListener {
            dialog.dismiss()
            BiReport.getInstance().putKey("da_activity", getPageName())
                .putKey(
                    "da_dialog",
                    "${getPageName()}-取消连续包月续费二次确认弹窗"
                )
                .putKey(
                    "da_view",
                    "${getPageName()}-取消连续包月续费二次确认弹窗-${rightBtn.text}"
                )
                .apply("da_click")
        }
        RewardAdUtil.showDialog(dialog)
        BiReport.getInstance().putKey("da_activity", getPageName())
            .putKey(
                "da_dialog",
                "${getPageName()}-取消连续包月续费二次确认弹窗"
            )
            .apply("da_dialog_exposure")
    }

    /**
     * Fills the header from stored login data and then the VIP texts and logo. It runs on every
     * resume, so the avatar is reloaded from disk each time.
     */
    fun refreshUserInfo() {
        val isLoggedIn: Boolean = SpStateNative.getInstance().isLoggedIn(context)
        val advText: String = String.format(
            context.getString(R.string.pay_adv),
            context.getString(com.qq.e.R.string.app_name)
        )
        vipInfoText.setText(advText)
        if (isLoggedIn) {
            val userinfo = context.getSharedPreferences(
                "USERINFO",
                Context.MODE_PRIVATE
            )
            // The file name ends with the rid, so each account gets its own avatar file; for rid
            // "123" the path is the avatar directory followed by "usericon123".
            val iconPath: String =
                (ImagePicker.getAvatarDir(context) + "usericon") + SpStateNative.getInstance()
                    .getRid(context)
            // The image is loaded at 400 by 400 and cropped from the origin. If the file is
            // missing or cannot be decoded, the default login icon is shown instead.
            val bm: Bitmap? = ImagePicker.loadBitmap(iconPath, 400, 400)
            if (bm != null) {
                headPortrait.setImageBitmap(ImagePicker.cropBitmap(bm, 400, 400, 0, 0))
            } else {
                headPortrait.setImageResource(R.drawable.icon_login)
            }
            val userNickName: String? = SpStateNative.getInstance().getStringValue(
                userinfo,
                CommonData.USER_NICKNAME
            )
            // Display name precedence is nickname, then masked phone number, then a generic
            // logged-in label. For example, "13812345678" becomes "138****5678". The masking step
            // needs at least seven characters.
            if (TextUtils.isEmpty(userNickName)) {
                val phone_number: String? = SpStateNative.getInstance().getStringValue(
                    userinfo,
                    CommonData.USER_PHONENUMBER
                )
                if (TextUtils.isEmpty(phone_number)) {
                    memberName.setText(
                        ResourceUtil2.getString(
                            context,
                            R.string.has_login
                        )
                    )
                } else {
                    // Show the phone number with its middle digits masked
                    val phoneText = phone_number!!.substring(
                        0,
                        3
                    ) + "****" + phone_number.substring(7)
                    memberName.setText(phoneText)
                }
            } else {
                memberName.setText(userNickName)
            }
        } else {
            headPortrait.setImageResource(R.drawable.icon_unlogin)
            memberName.setText(R.string.no_login)
        }
        // Both end times are force-unwrapped in the call below, so VipUtil must return non-null
        // values here.
        val vipType: Int = SpStateNative.getInstance().getVipType(context)
        val vipEndTime = VipUtil.getVipEndTime(context)
        val adEndTime = VipUtil.getAdEndTime(context)
        // The helper takes the VIP end and the ad-free end, as the pay page passes them. It needs
        // the activity, so the host must be an Activity.
        VipTimeHelper.dealVipTimeShow(
            context as Activity, vipType, vipEndTime!!, adEndTime!!,
            vipInfoText, noAdTimeText
        )
        // The logo state is updated after the time texts and uses the same stored VIP state.
        updateVipLogo()
    }


    /**
     * Rebuilds the title and body of the renewal section for one of three states: an active cycle,
     * a restricted device, or an offer to buy. It runs at creation, after an account switch on
     * resume, and after a successful cancel.
     */
    fun refreshCycleData() {
        val withinCyclePayment = PU.isWithinCyclePayment(context)
        rootView.findViewById<TextView>(R.id.content_title).also {
            if (withinCyclePayment) {
                it.setText(R.string.cycle_renew_already_title)
            } else if (DeviceUtil.isRestrictedDevice(context)) {
                it.setText(R.string.not_have_cycle_renew)
            } else {
                it.setText(R.string.cycle_renew_recommend_title)
            }
        }

        Log.d("ElveTixManagerActivity", "updateData: withinCyclePayment: $withinCyclePayment")
        val itemRoot = rootView.findViewById<LinearLayout>(R.id.item_root)
        itemRoot.isSelected = true
        // Clearing first keeps repeated calls from stacking old detail or purchase views on top of
        // the new one.
        itemRoot.removeAllViews()
        if (withinCyclePayment) {
            val view = inflateRenewDetail()
            itemRoot.addView(view)
            // The detail view is added at once with its layout text; its amount and date are
            // filled when the server replies.
            ApiClient.getInstance()
                .postAsync(CommonData.CYCLE_RENEW_MANAGER_URL, "", RenewInfoCallback(view))
        } else {
            if (!DeviceUtil.isRestrictedDevice(context)) {
                // PU may return null, in which case nothing is added, but the null is still stored
                // in pendingView.
                val view = PU.createElveTixView(context,order, true).also { pendingView = it }
                if (view != null) {
                    itemRoot.addView(view)
                }
            }else{
                // On restricted devices the whole item box and its corner decoration are hidden
                // instead of left empty.
                itemRoot.visibility = View.GONE
                rootView.findViewById<View>(R.id.content_item_corner).visibility = View.GONE
            }
        }
        rootView.findViewById<TextView>(R.id.tv_sure_for_pay).also { sureForPay ->
            sureForPay.visibility =
                if (withinCyclePayment || DeviceUtil.isRestrictedDevice(context)) View.GONE else View.VISIBLE
            sureForPay.setOnClickListener {
                BiReport.getInstance()
                    .clickView(getPageName(), "${getPageName()}-${sureForPay.text}")
                val intent = Intent(context, VipCenterActivity::class.java)
                // VipCenterActivity receives this extra value under the check_order key.
                intent.putExtra("check_order", "107")
                startActivity(intent)
            }
        }
    }

    /**
     * Holds the fragment so it can write the new status and rebuild the section after a reply.
     */
    private class CancelRenewCallback(
        private val fragment: ElveTixManagerFragment
    ) : ApiClient.Callback {
        override fun onFailed(info: String?) {
            LogUtil.info("ElveTixManagerActivity", "CYCLE_RENEW_CANCEL onFailed: " + info)
            LoadingDialog.getInstance().dismiss()
        }

        override fun onSuccess(response: String) {
            LogUtil.info("ElveTixManagerActivity", "CYCLE_RENEW_CANCEL onSuccess: $response")
            try {
                val jsonObject = JSONObject(response)
                // A missing code reads as 0 and is treated like any other non-1 code: nothing is
                // stored and the screen stays unchanged.
                val code = jsonObject.optInt("code")
                LogUtil.info("ElveTixManagerActivity", "onSuccess: code=$code")
                if (code == 1) {
                    // Writes a cycle_payment_status of 0 into the USERINFO preferences before the
                    // rebuild.
                    SpM.putInt(
                        fragment.context, "USERINFO",
                        "cycle_payment_status", 0
                    )
                    fragment.refreshCycleData()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            } finally {
                LoadingDialog.getInstance().dismiss()
            }
        }

    }

    /**
     * Bound to the detail view created for this request. A failure is only logged, so the view
     * keeps its layout text.
     */
    private class RenewInfoCallback(private val detailView: View) : ApiClient.Callback {
        override fun onFailed(info: String?) {
            Log.d("ElveTixManagerActivity", "onFailed: $info")
        }

        override fun onSuccess(response: String) {
            Log.d("ElveTixManagerActivity", "onSuccess: $response")
            val renewAmountView = detailView.findViewById<TextView>(R.id.renew_item_desc)
            val renewDateView = detailView.findViewById<TextView>(R.id.renew_item_desc_2)
            var apiResponse: ApiResponse<JsonObject>
            try {
                // The envelope is parsed with Gson. Any parse or conversion error is caught and
                // printed, and the detail view is left unchanged.
                apiResponse = Gson().fromJson<ApiResponse<JsonObject>>(
                    response,
                    object : TypeToken<ApiResponse<JsonObject>?>() {}.type
                )
                Log.d("ElveTixManagerActivity", "onSuccess: $apiResponse")
                if (apiResponse.code == 1) {
                    apiResponse.data?.let {
                        // The Gson object is converted to an org.json object through its string
                        // form so that optString can be used; a missing key yields an empty text.
                        val data = JSONObject(it.toString())
                        renewAmountView.text = data.optString("renew_amount")
                        renewDateView.text = data.optString("renew_date")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
        }
    }
}
