/*
 * Shows the user's feedback records. A cached list from FeedbackUtil appears at once, then a fresh
 * list is fetched and applied by FeedbackListCallback. onCreate builds the views in initViews
 * before scheduling the fetch, so the lateinit fields the callback touches are already set. The
 * nested adapter binds each FeedbackInfo to a card whose colors and reply line depend on whether
 * it has been answered. A tap on a card opens FeedbackRecordDetailActivity with the item as JSON.
 */
package com.bravorio.fsds.customer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.FeedbackInfo
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.FeedbackUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import com.bravorio.version.R
import com.bravorio.fsds.account.BaseActivity
import com.bravorio.fsds.account.DensityUtil
import com.bravorio.fsds.account.banner.BaseRecyclerAdapter
import com.bravorio.fsds.ads.banner.CommonViewHolder
import netrequest.AdApiService
import netrequest.NetRequestUtil

open class FeedbackRecordActivity : BaseActivity() {
    /**
     * Public so that FeedbackListCallback logs under the same tag.
     */
    val TAG = "FeedbackRecordActivity"

    /**
     * These fields are public because FeedbackListCallback updates the views and adapter directly;
     * they are assigned in onCreate and initViews.
     */
    lateinit var mContext: Context
    lateinit var mRecyclerView: RecyclerView
    lateinit var flContent: View
    lateinit var contentEmpty: View
    lateinit var mAdapter: BaseRecyclerAdapter<FeedbackInfo>

    override val pageName: String
        get() = "反馈记录"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        BiReport.builder().putKey("da_activity", pageName)
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_feedback_record)
        initViews()

        // When the screen is opened with from = "feedback", the fetch waits 1500 ms; otherwise it
        // waits 0 ms. The delayed task then moves the network call onto a background thread.
        var delay = 0L
        val from = intent.getStringExtra("from")
        if (TextUtils.equals(from, "feedback")) {
            delay = 1500L
        }
        ThreadUtil.runDelayed1({
            loadFeedbackListInBackground()
        }, delay)
    }

    private fun loadFeedbackListInBackground() {
        ThreadUtil.runAsync {
            loadFeedbackList()
        }
    }

    private fun loadFeedbackList() {
        // A new Retrofit instance and service are built on each load. If getFeedbackList gives
        // null, no request is made and the cached list stays on screen.
        val retrofit = NetRequestUtil.buildRetrofit(mContext, CommonData.API_SERVICE_DOMAIN_URL)
        val apiService = retrofit.create(AdApiService::class.java)
        val call = apiService.getFeedbackList()
        call?.enqueue(FeedbackListCallback(this))
    }

    fun onBackClicked(view: View) {
        finish()
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { view ->
            onBackClicked(view)
        }
        mRecyclerView = findViewById(R.id.rv_feedback_record)
        flContent = findViewById(R.id.fl_content)
        contentEmpty = findViewById(R.id.layout_content_empty)
        val layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = layoutManager
        // typeMap maps a feedback type number to the title shown on each card.
        val typeMap = FeedbackUtil.parseFeedbackTags(mContext)
        // The cached list decides the first state: an empty list shows the empty layout, otherwise
        // the list container is shown.
        val feedbackList = FeedbackUtil.getFeedbackList(mContext)
        if (feedbackList.isEmpty()) {
            contentEmpty.visibility = View.VISIBLE
            flContent.visibility = View.GONE
        } else {
            contentEmpty.visibility = View.GONE
            flContent.visibility = View.VISIBLE
        }
        mAdapter = FeedbackRecordAdapter(mContext, feedbackList, typeMap)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                // Every item except the first gets a 12 dp top gap, converted to pixels, so cards
                // are spaced apart with no gap above the first one.
                val position = parent.getChildAdapterPosition(view)
                if (position != 0) {
                    outRect.top = DensityUtil.dp2px(mContext, 12f)
                }
            }
        })
    }

    /**
     * feedbackTypeMap supplies card titles by type; an unknown type leaves the title blank, since
     * TextView shows null text as empty.
     */
    class FeedbackRecordAdapter constructor(
        context: Context,
        data: List<FeedbackInfo>,
        private val feedbackTypeMap: HashMap<Int, String>
    ) : BaseRecyclerAdapter<FeedbackInfo>(
        context, R.layout.item_feedback_record, data
    ) {
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(
            holder: CommonViewHolder,
            position: Int
        ) {
            // A null entry is skipped without binding.
            val feedbackInfo = mDatas[position] ?: return
            val titleTv = holder.getView(R.id.tv_title) as TextView
            val contentTv = holder.getView(R.id.tv_content) as TextView
            val replyContentTv =
                holder.getView(R.id.tv_reply_content) as TextView
            val replyStatusTv =
                holder.getView(R.id.tv_reply_status) as TextView
            val timeTv = holder.getView(R.id.tv_time) as TextView
            titleTv.text = feedbackTypeMap[feedbackInfo.type]
            contentTv.text = "反馈内容：" + feedbackInfo.content
            // Status 1 counts as replied: it gets its own status color, lighter feedback text and
            // a visible reply line. Any other status gets another status color and the reply line
            // is hidden.
            if (feedbackInfo.status == 1) {
                replyStatusTv.setTextColor(Color.parseColor("#37B640"))
                contentTv.setTextColor(Color.parseColor("#999999"))
                replyContentTv.setTextColor(Color.parseColor("#666666"))
                val replyContent = "回复内容：" + feedbackInfo.replyContent
                val replyContentSpannableString = SpannableString(replyContent)
                // Bolds characters 0 to 5, which is the five-character reply label, so the reply
                // text after it stays normal.
                replyContentSpannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                replyContentTv.text = replyContentSpannableString
                replyContentTv.visibility = View.VISIBLE
            } else {
                replyStatusTv.setTextColor(Color.parseColor("#576B95"))
                contentTv.setTextColor(Color.parseColor("#666666"))
                replyContentTv.visibility = View.GONE
            }
            // Status 1 reads as replied and any other value as in progress, each followed by the "
            // >" hint.
            replyStatusTv.text = if (feedbackInfo.status == 1) "已回复 >" else "处理中 >"
            if (!TextUtils.isEmpty(feedbackInfo.time)) {
                timeTv.text = feedbackInfo.time
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CommonViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)
            // The listener is attached once per created holder and reads the holder's current
            // position when tapped, so it stays correct after the holder is rebound to another
            // item.
            viewHolder.itemView.setOnClickListener { view ->
                openFeedbackDetail(viewHolder, view)
            }
            return viewHolder
        }

        private fun openFeedbackDetail(
            viewHolder: CommonViewHolder,
            view: View
        ) {
            val adapterPosition = getAdapterPosition(viewHolder)
            // A position of -1 is treated as no item, so the tap is ignored.
            if (adapterPosition != -1) {
                val intent = Intent(
                    mContext,
                    FeedbackRecordDetailActivity::class.java
                )
                // The detail screen receives the whole item as Gson JSON under key_feedback_info.
                intent.putExtra(
                    "key_feedback_info",
                    Gson().toJson(mDatas[adapterPosition])
                )
                mContext.startActivity(intent)
            }
        }
    }
}
