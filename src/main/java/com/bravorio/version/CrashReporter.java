package com.bravorio.version;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravorio.fsds.account.CrashReportUtils;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * Reports crashes that the platform (the clone engine) sends to CrashReportProcessService with
 * the action com.galtenor.kxqp.platform.action.CRASH_REPORT. The intent carries the same extras
 * as an app crash: "exception" (Serializable Throwable), "pkg", "processName", "bi-info" and
 * "otherInfo". Each report is handed to the sink while it runs on a worker thread.
 */
public class CrashReporter {
    private final ReportSink sink;
    private final Context context;

    public CrashReporter(ReportSink sink, Context context) {
        this.sink = sink;
        this.context = context;
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final Throwable throwable;
        try {
            throwable = (Throwable) intent.getSerializableExtra("exception");
        } catch (Exception e) {
            Log.d("CrashReporter", "handleIntent: bad exception extra " + e);
            return;
        }
        if (throwable == null) {
            return;
        }
        final String pkg = intent.getStringExtra("pkg");
        final String processName = intent.getStringExtra("processName");
        final String biInfo = intent.getStringExtra("bi-info");
        final String otherInfo = intent.getStringExtra("otherInfo");
        sink.add(intent);
        ThreadUtil.runOnSubThread(() -> {
            try {
                CrashReportUtils.handleCrashEvent(context, throwable, pkg, biInfo, otherInfo, processName);
            } finally {
                sink.remove(intent);
            }
        });
    }
}
