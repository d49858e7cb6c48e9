/*
 * Shows a push message whose title, content and tail arrive as intent extras, with a back button
 * and a feedback button. onCreate sends an analytics event, inflates the layout, then calls
 * initViews and bindMessage. It then reads the "notification" and "index" extras and, for a notice
 * or activity type with a positive index, opens that entry through GameUtil. Leaving by back press
 * or the back button goes through finishSelf, which uses the notification value stored by
 * onCreate.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.ui.MainActivity;

import content.ContentType;

public class InfoDetailActivity extends BaseActivity2 implements View.OnClickListener {

    public Context context;
    public View contentView;
    public ImageView backButton;
    public View goFeedButton;
    public TextView titleText;
    public TextView contentText;
    public TextView tailText;
    /**
     * Type string from the "notification" extra. It stays null until onCreate reads it, and
     * finishSelf compares it with ContentType.TYPE_MAIN.
     */
    public String notification;

    /**
     * Finishes, and for TYPE_MAIN also starts MainActivity so leaving does not close the app's
     * visible stack. The slide-right exit animation runs in either case.
     */
    public final void finishSelf() {
        finish();
        Log.d("InfoDetailActivity", "finishSelf: ");
        if (TextUtils.equals(notification, ContentType.TYPE_MAIN)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Name sent as the da_activity value in the analytics event built in onCreate.
     */
    @NonNull
    @Override
    public String b() {
        return "Push消息通知";
    }

    /**
     * Each missing or empty extra hides its view rather than leaving it blank, so a message
     * without a tail shows only title and content. Views that initViews did not find are skipped.
     */
    public final void bindMessage() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("message_title");
        String content = intent.getStringExtra("message_content");
        String tail = intent.getStringExtra("message_tail");
        if (titleText != null) {
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
        if (contentText != null) {
            if (!TextUtils.isEmpty(content)) {
                contentText.setText(content);
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }
        }
        if (tailText != null) {
            if (!TextUtils.isEmpty(tail)) {
                tailText.setVisibility(View.VISIBLE);
                tailText.setText(tail);
            } else {
                tailText.setVisibility(View.GONE);
            }
        }
    }

    public final void initViews() {
        ViewFinder finder = ViewFinder.from(context);
        // 最后一个参数是视图的tag，点击时据此区分
        backButton = (ImageView) finder.findTaggedView(contentView, R.id.iv_back, 1);
        backButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        // When any one of the three build flags is set, the back icon switches to the black
        // drawable and the title to the dark colour.
        boolean isCnArea = BuildFlags.isTestBuild() || BuildFlags.isBetaBuild() || BuildFlags.isInternalBuild();
        if (isCnArea) {
            backButton.setImageResource(R.drawable.button_back_normal_black);
            title.setTextColor(getResources().getColor(R.color.color_333333));
        }
        goFeedButton = finder.findTaggedView(contentView, R.id.iv_go_feed, 2);
        goFeedButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_message_title);
        contentText = (TextView) findViewById(R.id.tv_message_content);
        tailText = (TextView) findViewById(R.id.tv_message_tail);
    }

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the numeric tag given by findTaggedView. Tag 1 (back) finishes, tag 2
        // (feedback) opens the feedback screen, and any other tag does nothing.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 1:
                finishSelf();
                break;
            case 2:
                // Implicit "show_feedback" action limited to this app's own package. NEW_TASK is
                // set and the slide-left animation is used.
                Intent intent = new Intent("show_feedback");
                intent.setPackage(getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport
                .builder()
                .putKey("da_activity", b())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        contentView = ResourceUtil2.inflate(context, R.layout.activity_info_detail);
        setContentView(contentView);
        // Both steps run only when inflation returned a view. bindMessage must follow initViews
        // because it fills the text views that initViews looks up.
        if (contentView != null) {
            initViews();
            bindMessage();
        }
        notification = getIntent().getStringExtra("notification");
        // Index defaults to 0, so an intent without it opens nothing. For example, TYPE_NOTICE
        // with index 3 opens notice 3, while TYPE_NOTICE with 0 is ignored.
        int index = getIntent().getIntExtra("index", 0);
        Log.d("InfoDetailActivity", "notification = " + notification + ", index = " + index);
        if (TextUtils.equals(notification, ContentType.TYPE_NOTICE) && index > 0) {
            GameUtil.openNotification(context, ContentType.TYPE_NOTICE, index);
        } else if (TextUtils.equals(notification, ContentType.TYPE_ACTIVITY) && index > 0) {
            GameUtil.openNotification(context, ContentType.TYPE_ACTIVITY, index);
        }
    }
}
