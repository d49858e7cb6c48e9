/*
 * Shows one feedback record that arrives as JSON in the intent extra "key_feedback_info". onCreate
 * logs a page event, inflates the layout and calls bindViews before initData, because initData
 * writes into the lateinit view fields that bindViews fills. initData parses the record and fills
 * in the type, time, content and up to four thumbnails. It then branches on replyStatus into the
 * replied or the processing layout of the status timeline. The timeline lines are drawn in posted
 * callbacks, since view heights are only known after layout.
 */
package com.bravorio.fsds.customer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.FeedbackInfo
import com.galtenor.kxqp.util.FeedbackUtil
import com.google.gson.Gson
import com.bravorio.version.R
import com.bravorio.fsds.account.BaseActivity
import com.bravorio.fsds.account.DisplayUtil
import com.bravorio.fsds.pay.ali.PayUtil
import com.bravorio.fsds.util.log.LogUtil

import image.PreloadManager

class FeedbackRecordDetailActivity : BaseActivity() {
    /**
     * Set to this activity in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    override val pageTitle: String
        get() = "反馈记录详情"

    val logTag = "FeedbackRecordDetail"

    // Views
    lateinit var sectionComplaint: ViewGroup
    lateinit var tvFeedbackType: TextView //反馈类型
    lateinit var tvFeedbackStatus: TextView //反馈状态
    lateinit var tvFeedbackTime: TextView //反馈时间
    lateinit var tvFeedbackContent: TextView //反馈内容
    lateinit var llImages: LinearLayout //图片
    lateinit var dotCurrentStatus: View //当前节点
    lateinit var tvReplyStatusLabel: TextView //状态文本
    lateinit var tvReplySubText: TextView
    lateinit var tvReplyContent: TextView //回复内容

    lateinit var tvReceivedLabel: TextView //已收到
    lateinit var tvProcessingLabel: TextView //处理中
    lateinit var viewTimelineMiddle: ImageView //背景线
    /**
     * A constraint Group, so setting its visibility shows or hides every view it references at
     * once.
     */
    lateinit var llProcessingNode: Group //处理中节点
    lateinit var viewTimelineBottom: ImageView //背景线
    lateinit var llReceivedNode: Group //已收到节点

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        BiReport.getInstance()
            .putKey("da_activity", pageTitle)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_feedback_record_detail)

        bindViews()
        initData()
    }

    fun bindViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener(this::onBackClick)
        sectionComplaint = findViewById(R.id.cl_section_complaint)
        tvFeedbackType = findViewById(R.id.tv_feedback_type)
        tvFeedbackStatus = findViewById(R.id.tv_feedback_status)
        tvFeedbackTime = findViewById(R.id.tv_feedback_time)
        tvFeedbackContent = findViewById(R.id.tv_feedback_content)
        llImages = findViewById(R.id.ll_images)

        dotCurrentStatus = findViewById(R.id.dot_current_status)
        tvReplyStatusLabel = findViewById(R.id.tv_reply_status_label)
        tvReplySubText = findViewById(R.id.tv_reply_sub_text)
        tvReplyContent = findViewById(R.id.tv_reply_content)
        // Without LinkMovementMethod, link spans in the reply would render but not respond to
        // taps.
        tvReplyContent.movementMethod = LinkMovementMethod.getInstance()
        // With this mask, each later setText, including the default reply string, is scanned for
        // web URLs and email addresses.
        tvReplyContent.autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES

        tvReceivedLabel = findViewById(R.id.tv_received_label)
        tvProcessingLabel = findViewById(R.id.tv_processing_label)
        viewTimelineMiddle = findViewById(R.id.view_timeline_middle)
        llProcessingNode = findViewById(R.id.ll_processing_node)
        viewTimelineBottom = findViewById(R.id.view_timeline_bottom)
        llReceivedNode = findViewById(R.id.ll_received_node)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onImageClick(url: String, v: View) {
        FeedbackUtil.showImagePopup(mContext, url)
    }

    @SuppressLint("SetTextI18n")
    fun initData() {
        // finish() does not stop this method, so the return is what keeps the missing-extra case
        // from reaching the parsing below.
        val jsonInfo = intent.getStringExtra("key_feedback_info")
        if (jsonInfo == null) {
            finish()
            return
        }

        val info = Gson().fromJson(jsonInfo, FeedbackInfo::class.java)
        LogUtil.log(logTag, "initData: $info")

        // 1. Basic Info
        val map = FeedbackUtil.parseFeedbackTags(mContext)
        // A type with no entry in the tag map shows an empty label rather than failing.
        val typeStr = map[info.type] ?: ""
        tvFeedbackType.text = typeStr

        if (!info.feedbackTime().isNullOrEmpty()) {
            tvFeedbackTime.text = info.feedbackTime()
        } else {
            // Fallback if no time
            tvFeedbackTime.text = PayUtil.formatTime(System.currentTimeMillis())
        }

        if (!info.content().isNullOrEmpty()) {
            tvFeedbackContent.text = info.content()
        } else {
            tvFeedbackContent.visibility = View.GONE
        }

        // 2. Images
        val images = info.images()?.split("|") ?: emptyList()
        showImages(images)

        // 3. Status & Reply
        if (info.replyStatus() == 1) { // Replied
            showRepliedState(info)
        } else {
            showProcessingState()
        }

        // Draw lines after layout
        viewTimelineMiddle.post { drawMiddleTimeline(this) }
        viewTimelineBottom.post { drawBottomTimeline(this) }
    }

    // Timeline line drawing
    fun drawMiddleTimeline(activity: FeedbackRecordDetailActivity) {
        val height = activity.viewTimelineMiddle.height
        if (height > 0) {
            val bitmap = createTimelineBitmap(height)
            activity.viewTimelineMiddle.setImageBitmap(bitmap)
        }
    }

    fun drawBottomTimeline(activity: FeedbackRecordDetailActivity) {
        val height = activity.viewTimelineBottom.height
        if (height > 0) {
            val bitmap = createTimelineBitmap(height)
            activity.viewTimelineBottom.setImageBitmap(bitmap)
        }
    }

    /**
     * Builds a 2px-wide bitmap as tall as the view, with a 2px stroke centred at x=1, so the line
     * fills the full width; a height of 300 gives a 2x300 bitmap. A height of 0 would make
     * createBitmap throw, which the callers' height check prevents.
     */
    fun createTimelineBitmap(height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(2, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.parseColor("#E6E6E6")
        paint.strokeWidth = 2f
        paint.style = Paint.Style.STROKE
        canvas.drawLine(1f, 0f, 1f, height.toFloat(), paint)
        return bitmap
    }

    @SuppressLint("InflateParams")
    fun showImages(images: List<String>) {
        // Clears earlier thumbnails so a repeated call does not stack duplicates.
        llImages.removeAllViews()
        if (images.isEmpty()) return

        // 最多展示4张
        for ((index, url) in images.withIndex()) {
            // Empty entries are skipped before the limit check, but they still advance index, so
            // only the first four positions are considered: ["", a, b, c, d] shows a, b and c.
            if (TextUtils.isEmpty(url)) continue
            if (index >= 4) break

            val imageView = ImageView(mContext)
            // Each thumbnail is a 70dp square with an 8dp end margin, converted to pixels for the
            // current screen density.
            val params = LinearLayout.LayoutParams(
                DisplayUtil.dp2px(mContext, 70f), // width
                DisplayUtil.dp2px(mContext, 70f)  // height
            )
            params.marginEnd = DisplayUtil.dp2px(mContext, 8f)
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            // The placeholder drawable shows until the image at url has loaded.
            PreloadManager.with(mContext).load(url).placeholder(R.drawable.default_icon).into(imageView)
            // Each listener captures its own url, so a tap opens the matching image in the popup.
            imageView.setOnClickListener { onImageClick(url, it) }
            llImages.addView(imageView)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showProcessingState() {
        // Both states use the same blue dot; the states differ in the status colour, the labels,
        // the reply text and which nodes are visible.
        dotCurrentStatus.setBackgroundResource(R.drawable.dot_feedback_blue)
        tvFeedbackStatus.setTextColor(Color.parseColor("#576B95"))
        tvReplyStatusLabel.text = "处理中"
        tvFeedbackStatus.text = "处理中" //反馈状态
        // Processing records have no sub text, so the line is hidden rather than left blank.
        tvReplySubText.visibility = View.GONE

        // Show Default Reply Content
        tvReplyContent.setText(R.string.your_problem_is_dealt)

        // Hide the processing node, keep the received node
        llProcessingNode.visibility = View.GONE
        llReceivedNode.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun showRepliedState(info: FeedbackInfo) {
        dotCurrentStatus.setBackgroundResource(R.drawable.dot_feedback_blue)
        // The green status colour is what separates a replied record from the processing one at
        // the top of the page.
        tvFeedbackStatus.setTextColor(Color.parseColor("#37B640"))
        tvReplyStatusLabel.text = "已回复"
        tvFeedbackStatus.text = "已回复" //反馈状态

        // Reply Content
        // Reply content and node labels use the standard text color
        tvReplyContent.setTextColor(Color.parseColor("#666666"))
        tvReceivedLabel.setTextColor(Color.parseColor("#666666"))
        tvProcessingLabel.setTextColor(Color.parseColor("#666666"))

        // Sub text is shown only when present, so an empty value leaves no gap.
        if (!info.replySubText().isNullOrEmpty()) {
            tvReplySubText.visibility = View.VISIBLE
            tvReplySubText.text = info.replySubText()
        } else {
            tvReplySubText.visibility = View.GONE
        }
        // An empty reply hides the reply view entirely instead of showing the default text used
        // while processing.
        if (!TextUtils.isEmpty(info.replyContent())) {
            tvReplyContent.visibility = View.VISIBLE
            tvReplyContent.text = info.replyContent()
            // Re-applies link spans for URLs and emails on the reply text; LinkMovementMethod set
            // in bindViews makes them tappable.
            Linkify.addLinks(
                tvReplyContent,
                Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
            )
        } else {
            tvReplyContent.visibility = View.GONE
        }

        // Show Lower Nodes
        llProcessingNode.visibility = View.VISIBLE
        llReceivedNode.visibility = View.VISIBLE
    }

    companion object
}
