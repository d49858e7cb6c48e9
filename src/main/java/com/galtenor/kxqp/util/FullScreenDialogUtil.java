package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.bravorio.version.R;

/**
 * Builds a centered dialog with a title, content and two buttons. The caller must show it.
 */
public class FullScreenDialogUtil {

    /**
     * Lets the caller supply its own content TextView. Returning null falls back to the default
     * style.
     */
    public interface ContentViewProvider{
        TextView createContentView();
    }

    public interface DialogClickListener {
        void onPositive(Dialog dialog);

        void onNegative(Dialog dialog);
    }

    /** A button listener that can also be passed as DialogParams.listener. */
    public interface ClickCallback extends DialogClickListener {
    }

    public static class DialogParams {
        /**
         * 标题
         */
        public CharSequence title = "";
        /**
         * Overwritten to true by createDialog, so a caller's value has no effect.
         */
        public boolean showTitle = true;
        /**
         * 提示内容
         */
        public boolean contentCenter = false;
        public CharSequence content = "";
        /**
         * 0 keeps the default or the provider's size.
         */
        public float contentTextSize = 0;
        /**
         * 0 keeps the default color.
         */
        public int contentTextColor = 0;

        /**
         * 左边按钮
         */
        public boolean hideLeftButton = false;
        /**
         * 右边按钮
         */
        public boolean hideRightButton = false;

        public int buttonHeight = 0;

        public String leftText = "";
        /**
         * -1 means keep the layout default. Otherwise this is a drawable resource id.
         */
        public int leftBackground = -1;
        /**
         * -1 means keep the layout default. Otherwise this is a color resource id, resolved
         * through getResources.
         */
        public int leftTextColor = -1;

        public String rightText = "";
        public int rightBackground = -1;
        public int rightTextColor = -1;

        /**
         * 是否可以取消
         */
        public boolean cancelable = false;
        public DialogClickListener listener = null;
        public boolean showClose = false;
        public String tag = "";

        public ContentViewProvider contentProvider;
        public View customView;

        public DialogParams setListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public DialogParams setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogParams setContentCenter(boolean contentCenter) {
            this.contentCenter = contentCenter;
            return this;
        }

        public DialogParams setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public DialogParams setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public DialogParams setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogParams setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogParams setContentProvider(ContentViewProvider provider){
            this.contentProvider = provider;
            return this;
        }
    }

    /**
     * Returns null when the context is null or not an Activity, when there is no content or
     * customView, when inflation fails, or when the activity is finishing.
     */
    public static Dialog createDialog(Context context, DialogParams params) {
        if (context == null) {
            Log.d("FullScreenDialogUtil", "getNoticeDialog context is null");
            return null;
        }

        if (!(context instanceof Activity)) {
            Log.e("FullScreenDialogUtil", "getNoticeDialog: context not instanceof Activity = " + context);
            return null;
        }

        // Text content wins over customView; customView is used only when content is empty.
        if (TextUtils.isEmpty(params.content) && params.customView == null) {
            Log.d("FullScreenDialogUtil", "content is empty");
            return null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_full_screen_ly, null);
        if (view == null) {
            return null;
        }
        Dialog noticeDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // Checked after the Dialog object exists; the object is simply dropped when returning
        // null.
        if (((Activity) context).isFinishing()) {
            Log.d("FullScreenDialogUtil", "activity is finish");
            return null;
        }

        View close = view.findViewById(R.id.tv_close);
        if (close != null) {
            close.setOnClickListener((v) -> dismissOnClick(noticeDialog, v));
        }
        noticeDialog.setContentView(view);

        ViewGroup llDialog = view.findViewById(R.id.ll_dialog);
        // Clips children to the container outline, so child views stay inside its shape.
        llDialog.setClipToOutline(true);
        /**
         * 窗口设置
         */
        Window window = noticeDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Runs after the MATCH_PARENT width is set, so it can narrow the width on squat
            // screens.
            adjustWidthForSmallScreen(context, attributes);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }

        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(params.title)) {
            tvTitle.setText(params.title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        // Set whether or not a title was given.
        params.showTitle = true;

        RelativeLayout.LayoutParams ltTitle = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        ltTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tvTitle.setLayoutParams(ltTitle);

        FrameLayout flContent = view.findViewById(R.id.fl_content);
        if (flContent != null) {
            if (!TextUtils.isEmpty(params.content)) {
                TextView tvContent = (params.contentProvider != null) ? params.contentProvider.createContentView() : null;
                if(tvContent == null) {
                    tvContent = new TextView(context);
                    tvContent.setTextColor(context.getResources().getColor(R.color.dialog_content_color));
                    tvContent.setTextSize(16.0f);
                    tvContent.setLineSpacing(15.0f, 1.0f);
                }
                if(params.contentTextSize > 0){
                    tvContent.setTextSize(params.contentTextSize);
                }
                if(params.contentTextColor != 0){
                    tvContent.setTextColor(params.contentTextColor);
                }
                tvContent.setText(params.content);
                if (params.contentCenter) {
                    tvContent.setGravity(Gravity.START);
                } else {
                    tvContent.setGravity(Gravity.CENTER);
                }
                LinearLayout.LayoutParams lpTvContent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tvContent.setLayoutParams(lpTvContent);

                RelativeLayout.LayoutParams lpTvContentRoot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpTvContentRoot.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout rtContent = new RelativeLayout(context);
                rtContent.setLayoutParams(lpTvContentRoot);
                rtContent.addView(tvContent);
                // Clears earlier children so only the new content is shown.
                if (flContent.getChildCount() > 0) {
                    flContent.removeAllViews();
                }
                flContent.addView(rtContent);
            } else if (params.customView != null) {
                flContent.addView(params.customView);
            }
        }

        View rlButton = view.findViewById(R.id.ll_button);
        if (params.buttonHeight > 0) {
            rlButton.getLayoutParams().height = params.buttonHeight;
        }

        TextView tvLeft = view.findViewById(R.id.tv_left);
        if (params.leftBackground != -1) {
            tvLeft.setBackgroundResource(params.leftBackground);
        }

        if (params.leftTextColor != -1) {
            tvLeft.setTextColor(context.getResources().getColor(params.leftTextColor));
        }

        // Visibility follows hideLeftButton on every build, so one flag fully controls the button.
        tvLeft.setVisibility(params.hideLeftButton ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(params.leftText)) {
            tvLeft.setText(params.leftText);
        }
        // The left button maps to onPositive and the right to onNegative. Neither click dismisses
        // the dialog.
        tvLeft.setOnClickListener((v) -> onLeftClick(params, noticeDialog, v));

        TextView tvRight = view.findViewById(R.id.tv_right);
        tvRight.setVisibility(params.hideRightButton ? View.GONE : View.VISIBLE);
        if (params.rightBackground != -1) {
            tvRight.setBackgroundResource(params.rightBackground);
        }

        if (params.rightTextColor != -1) {
            tvRight.setTextColor(context.getResources().getColor(params.rightTextColor));
        }

        if (!TextUtils.isEmpty(params.rightText)) {
            tvRight.setText(params.rightText);
        }

        tvRight.setOnClickListener((v) -> onRightClick(params, noticeDialog, v));

        return noticeDialog;
    }

    public static void onLeftClick(DialogParams p, Dialog dialog, View v){
        if (p.listener != null) {
            p.listener.onPositive(dialog);
        }
    }

    public static void onRightClick(DialogParams p, Dialog dialog, View v){
        if (p.listener != null) {
            p.listener.onNegative(dialog);
        }
    }

    public static void dismissOnClick(Dialog dialog, View view){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Aspect ratio below 1.3 counts as a small screen; for example 1080x1200 gives 1.11, so the
     * width switches to the 360-based value.
     */
    public static void adjustWidthForSmallScreen(Context context, WindowManager.LayoutParams layoutParams) {
        int width = ResourceUtil.getScreenWidth(context);
        int height = ResourceUtil.getScreenHeight(context);
//高宽比小于1.3视作小屏幕
        if ((height * 1.0 / width) < 1.3f) {
            layoutParams.width = ScreenChangeHelper.getScreenWidth360(context);
        }
    }
}
