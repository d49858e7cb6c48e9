package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.manager.AITD;
import com.mibelor.maid.core.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices, one row each, with a close mark at the top. Tapping a row hands its item to
 * the listener and closes the dialog; the close mark and the back key only close it.
 */
public class ChoiceDialog extends Dialog {

    public interface ChoiceListener {
        void onKeyBack();

        void onItemClicked(@NonNull AITD.ChoiceItem item);

        void onCloseClicked();
    }

    private final List<AITD.ChoiceItem> items;
    private ChoiceListener listener;

    public ChoiceDialog(Context context, List<AITD.ChoiceItem> items) {
        super(context);
        this.items = items == null ? new ArrayList<>() : items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent(context));
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            DialogHelper.applyLayoutParams(context, attrs);
            attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attrs.gravity = Gravity.CENTER;
            window.setAttributes(attrs);
        }
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onKeyBack();
                }
                dismiss();
                return true;
            }
            return false;
        });
    }

    public ChoiceDialog setListener(ChoiceListener listener) {
        this.listener = listener;
        return this;
    }

    private LinearLayout buildContent(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        root.setPadding(pad, dp(context, 8), pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 12));
        root.setBackground(bg);

        TextView close = new TextView(context);
        close.setText("\u00d7");
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        close.setTextColor(Color.parseColor("#999999"));
        close.setPadding(dp(context, 8), 0, 0, 0);
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClicked();
            }
            dismiss();
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        root.addView(close, closeParams);

        for (final AITD.ChoiceItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.getLabel());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(Color.parseColor("#333333"));
            row.setGravity(Gravity.CENTER);
            int rowPad = dp(context, 12);
            row.setPadding(rowPad, rowPad, rowPad, rowPad);
            GradientDrawable rowBg = new GradientDrawable();
            rowBg.setColor(Color.parseColor("#F2F4F7"));
            rowBg.setCornerRadius(dp(context, 8));
            row.setBackground(rowBg);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClicked(item);
                }
                dismiss();
            });
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dp(context, 10);
            root.addView(row, rowParams);
        }
        return root;
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
