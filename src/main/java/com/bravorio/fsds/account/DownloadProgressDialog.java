package com.bravorio.fsds.account;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a message and a horizontal progress bar, made with {@link Builder}.
 */
public class DownloadProgressDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView percentView;

    private DownloadProgressDialog(Context context, String message, int max, int progress, boolean cancelable) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        root.addView(messageView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        percentView = new TextView(context);
        percentView.setGravity(Gravity.END);
        root.addView(percentView);
        setContentView(root);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        updatePercent();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        updatePercent();
    }

    private void updatePercent() {
        int max = progressBar.getMax();
        percentView.setText((max > 0 ? progressBar.getProgress() * 100 / max : 0) + "%");
    }

    public static class Builder {
        private String message = "";
        private int max = 100;
        private int progress;
        private boolean cancelable = true;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DownloadProgressDialog build(Context context) {
            return new DownloadProgressDialog(context, message, max, progress, cancelable);
        }
    }
}
