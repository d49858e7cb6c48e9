package com.galtenor.kxqp;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Reports the recommended apps that were shown on the home grid. */
public class RecommendStats {

    /**
     * @param position where the recommendation was shown (1: activity icon of the home grid)
     */
    public static void reportShow(Context context, int position, RecommendApp app) {
        if (app == null) {
            return;
        }
        BiReport.builder()
                .putKey("da_position", position)
                .putKey("da_pkg", app.packageName)
                .putKey("da_name", app.name)
                .apply("da_recommend_show");
    }
}
