package com.bravorio.fsds.ads;

import android.content.Context;

import com.bravorio.fsds.account.ResultCallback;
import com.bravorio.fsds.free.FSU;
import com.bravorio.fsds.free.FTU;

/**
 * Claims the VIP free trial ("free") from the server for the VIP rights dialog and keeps the last
 * trial status it reported.
 */
public class VipManager {
    /** Status given when the server could not be reached. */
    public static final int STATUS_NETWORK_ERROR = 3;

    private static final VipManager INSTANCE = new VipManager();

    private volatile int status = -1;

    public interface StatusCallback {
        /** status: FSU trial flag after the claim (0 none, 1 running, 2 ended), or 3 on a network error. */
        void onStatus(int status);
    }

    private VipManager() {
    }

    public static VipManager getInstance() {
        return INSTANCE;
    }

    /** Asks the server to grant the free trial; the callback runs on the main thread. */
    public void queryStatus(Context context, StatusCallback callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FTU.k(app).i("free", new ResultCallback() {
            @Override
            public void onSuccess() {
                callback.onStatus(FSU.get(app).getStatus());
            }

            @Override
            public void onError() {
                callback.onStatus(STATUS_NETWORK_ERROR);
            }
        });
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The last status reported, -1 before any query. */
    public int getStatus() {
        return status;
    }
}
