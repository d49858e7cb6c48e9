/*
 * Scheduled job that runs the ANRUploader file check on a background-priority thread and then
 * reports the job as done.
 */
package com.mibelor.tool;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Process;
import android.util.Log;

import anr.ANRUploader;

public class UploadANRJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d("ANRHandler", String.format("UploadANRJobService/onStartJob:thread(%s)", Thread.currentThread().getName()));
        new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ANRUploader.getInstance(getApplicationContext()).checkFiles();
                jobFinished(params, false);
            }
        }.start();
        // Returning true keeps the job active until jobFinished is called from the worker thread;
        // false there requests no reschedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("ANRHandler", String.format("UploadANRJobService/onStopJob:thread(%s)", Thread.currentThread().getName()));
        // False means a job stopped by the system is not rescheduled.
        return false;
    }
}
