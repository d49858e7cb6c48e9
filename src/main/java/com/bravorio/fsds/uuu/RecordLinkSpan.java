/*
 * Clickable span for the record link built by ATFU.buildRecordSpan. A click makes an ACTION_VIEW
 * intent for CommonData.GOV_BEIAN_URL and starts it directly when GameUtil.canResolveIntent
 * accepts it; otherwise it passes the URL to GameUtil.openClickUrl.
 */
package com.bravorio.fsds.uuu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.CommonData;
import com.bravorio.version.GameUtil;

/**
 * 备案信息链接
 */
public class RecordLinkSpan extends ClickableSpan {
    public final Context context;

    public RecordLinkSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View view) {
        Uri uri = Uri.parse(CommonData.GOV_BEIAN_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // startActivity throws ActivityNotFoundException when no activity handles the intent, so
        // that case goes to openClickUrl instead.
        if (!GameUtil.canResolveIntent(context, intent)) {
            Log.v("AppToolsForUserUtil", "getAppRecordSpan? >>> false");
            GameUtil.openClickUrl(context, CommonData.GOV_BEIAN_URL, null);
        } else {
            context.startActivity(intent);
        }
    }
}
