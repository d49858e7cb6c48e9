/*
 * Shows the FAQ screen. It logs an onCreate event to BiReport, then puts a FaqFragment marked
 * standalone into the window's content area as the whole page.
 */
package com.bravorio.fsds.account;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;

public class FaqActivity extends BasePageActivity {

    @NonNull
    @Override
    public String getPageTitle() {
        return "常见问题";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call comes ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        BiReport.builder()
                .putKey("da_activity", getPageTitle())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        FaqFragment faqFragment = new FaqFragment();
        faqFragment.setStandalone(true);
        // commitAllowingStateLoss lets the fragment be placed even if state was already saved, at
        // the cost of not restoring that transaction.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, faqFragment).commitAllowingStateLoss();
    }
}
