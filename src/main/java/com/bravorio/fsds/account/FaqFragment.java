package com.bravorio.fsds.account;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The common questions (HelpData): each question with its answer below it; tapping a question
 * shows or hides its answer. Links inside the answers (settings, member center) stay clickable.
 * Standalone, it has its own title bar with a back button that closes the page.
 */
public class FaqFragment extends Fragment {
    private boolean standalone;

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public boolean isStandalone() {
        return standalone;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (standalone) {
            LinearLayout bar = new LinearLayout(activity);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            Button back = new Button(activity);
            back.setText("<");
            back.setOnClickListener(v -> activity.finish());
            bar.addView(back);
            TextView title = new TextView(activity);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setText(activity instanceof BasePageActivity ? ((BasePageActivity) activity).getPageTitle() : activity.getTitle());
            bar.addView(title);
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp(16), dp(8), dp(16), dp(8));
        scrollView.addView(list);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        HelpData helpData = HelpData.getInstance();
        helpData.loadHelpItems(activity);
        for (HelpItem item : helpData.items) {
            TextView question = new TextView(activity);
            question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            question.setPadding(0, dp(12), 0, dp(4));
            question.setText(item.getQuestion());
            final TextView answer = new TextView(activity);
            answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            CharSequence text = item.getAnswer();
            answer.setText(text);
            answer.setMovementMethod(LinkMovementMethod.getInstance());
            answer.setVisibility(View.GONE);
            question.setOnClickListener(v -> answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
            list.addView(question);
            list.addView(answer);
        }
        return root;
    }
}
