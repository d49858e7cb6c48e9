package push;

import android.content.Context;
import android.util.Log;

import com.example.bytedancebi.BiReport;

/** Sends push registration failures to the analytics as the event "push_register_fail". */
public class PushReporter {

    public static void report(Context context, PushFailure failure) {
        if (failure == null) {
            return;
        }
        Log.d("PushReporter", "report: " + failure);
        BiReport.obtain()
                .putKey("push_platform", failure.platform)
                .putKey("push_code", failure.code)
                .putKey("push_reason", failure.reason)
                .putKey("push_sdk_version", failure.sdkVersion)
                .apply("push_register_fail");
    }
}
