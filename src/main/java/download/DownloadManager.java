/*
 * Downloads one URL to a file with OkDownload and relays start, percent progress, success and
 * failure to a DownloadCallback. startDownloadFile checks the target, makes sure the library has a
 * context and builds a single-connection task. It hands the task to g_2.b, then enqueues it unless
 * g_2 reports a running task for the same URL, folder and name. The listener sums block lengths
 * into a total and turns fetched bytes into a percent.
 */
package download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.okdownload.OkDownloadProvider;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import ke.g_2;

public class DownloadManager {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Compares the status from g_2.c against RUNNING; any other status, including completed,
     * counts as not downloading.
     */
    public static boolean isDownloading(String url, String parentPath, String name) {
        g_2.a_2 status = g_2.c(url, parentPath, name);
        DebugLog.log("DownloadManager", "isDownloading: " + status + ", " + parentPath);
        return status == g_2.a_2.RUNNING;
    }

    /**
     * Delegates to startDownloadFile with forceReDownload set to false.
     */
    public static void downloadFile(Context context, String url, File outFile, DownloadCallback downloadCallback) {
        startDownloadFile(context, url, outFile, downloadCallback, false);
    }

    public static void startDownloadFile(Context context, String url, File outFile, DownloadCallback downloadCallback, boolean forceReDownload) {
        // An empty URL or a file with no parent directory returns silently, and the callback never
        // fires.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (outFile == null || outFile.getParentFile() == null) {
            return;
        }
        Log.d("DownloadManager", "startDownLoadFile:OkDownloadProvider.context = " + OkDownloadProvider.context);
        // OkDownload builds its global instance from this static context; the application context
        // fills it when empty, so no Activity is held.
        if (OkDownloadProvider.context == null) {
            OkDownloadProvider.context = context.getApplicationContext();
        }
        // One-element arrays let the anonymous listener update these totals, since captured locals
        // must be effectively final; each call gets fresh ones.
        long[] totalSize = new long[]{0L};
        long[] downSize = new long[]{0L};
        File outParentFile = outFile.getParentFile();
        String name = outFile.getName();
        // One connection means a single block. passIfAlreadyCompleted lets an already finished
        // file end as COMPLETED without refetching, and listener events are posted to the main
        // thread.
        DownloadTask task = new DownloadTask.Builder(url, outParentFile)
                .setFilename(name)
                .setConnectionCount(1)
                .setMinIntervalMillisCallbackProcess(20)
                .setPassIfAlreadyCompleted(true)
                .setAutoCallbackToUIThread(true)
                .build();
        g_2.b(task);
        // This check comes after g_2.b(task) and before enqueue; when it reports RUNNING, this
        // call returns without enqueuing and its callback gets no events.
        if (isDownloading(url, outParentFile.getAbsolutePath(), name)) {
            return;
        }

        task.enqueue(new DownloadListener() {
            @Override
            public void taskEnd(DownloadTask task, EndCause endCause, Exception exception) {
                DebugLog.log("DownloadManager", "taskEnd: " + task.getUrl() + ", " + (exception != null ? exception.getMessage() : (endCause != null ? endCause.name() : null)));
                // valueOf(name()) yields the same constant. COMPLETED gives onSuccess with the
                // absolute path. ERROR and CANCELED give onFailed with the exception message, or
                // the cause name when there is no exception. Any other cause fires neither.
                if (endCause != null) {
                    EndCause endCause1 = EndCause.valueOf(endCause.name());
                    if (EndCause.COMPLETED == endCause1) {
                        DebugLog.log("DownloadManager", "taskEnd: 1111");
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess(outFile.getAbsolutePath());
                        }
                    } else if (EndCause.ERROR == endCause1 || EndCause.CANCELED == endCause1) {
                        DebugLog.log("DownloadManager", "taskEnd: 2222");
                        if (downloadCallback != null) {
                            downloadCallback.onFailed(exception != null ? exception.getMessage() : endCause.name());
                        }
                    }
                }
            }

            @Override
            public void connectEnd(DownloadTask task, int i, int i1, Map<String, List<String>> map) {
                //连接结束
                DebugLog.log("DownloadManager", "connectEnd: " + task.getUrl() + ", " + i + ", " + i1);
            }

            @Override
            public void fetchStart(DownloadTask task, int i, long l) {
                //fecth开始
                DebugLog.log("DownloadManager", "fetchStart: " + task.getUrl() + ", " + i + ", " + l);
                // Adds each block's content length to the total used for percentages.
                totalSize[0] += l;
            }

            @Override
            public void connectTrialEnd(DownloadTask task, int i, Map<String, List<String>> map) {
                DebugLog.log("DownloadManager", "connectTrialEnd: " + task.getUrl() + ", " + i);
            }

            @Override
            public void connectStart(DownloadTask task, int i, Map<String, List<String>> map) {
                DebugLog.log("DownloadManager", "connectStart: " + task.getUrl() + ", " + i);
            }

            @Override
            public void connectTrialStart(DownloadTask task, Map<String, List<String>> map) {
                DebugLog.log("DownloadManager", "connectTrialStart: " + task.getUrl());
            }

            @Override
            public void taskStart(DownloadTask task) {
                DebugLog.log("DownloadManager", "taskStart: " + task.getUrl());
                if (downloadCallback != null) {
                    downloadCallback.onStart();
                }
            }

            @Override
            public void fetchEnd(DownloadTask task, int i, long l) {
                DebugLog.log("DownloadManager", "fetchEnd: " + task.getUrl() + ", " + i + ", " + l);
            }

            @Override
            public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
                DebugLog.log("DownloadManager", "downloadFromBreakpoint: " + task.getUrl() + ", " + (info != null ? info.toString() : null));
            }

            @Override
            public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause info1) {
                DebugLog.log("DownloadManager", "downloadFromBeginning: " + task.getUrl());
            }

            @Override
            public void fetchProgress(DownloadTask task, int i, long l) {
                //fecth进度
                if (totalSize[0] != 0) {
                    // Progress is computed only once a total exists, which also avoids dividing by
                    // zero; l is the byte increment since the last callback.
                    downSize[0] += l;
                    // Integer percent, truncated: with a 2000-byte total and increments of 500
                    // then 700 bytes, p is 25 then 60.
                    long p = downSize[0] * 100 / totalSize[0];
                    DebugLog.log("DownloadManager", "fetchProgress: " + task.getUrl() + ", " + i + ", " + l + ", " + downSize[0] + ", " + p);
                    if (downloadCallback != null) {
                        downloadCallback.onProgress((int) p);
                    }
                }
            }
        });
    }

    /**
     * Methods run on the main thread because the task auto-posts listener events there; onProgress
     * receives the truncated percent computed above.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(int percent);

        void onSuccess(String path);

        void onFailed(String errorMessage);
    }
}
