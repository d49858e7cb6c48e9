/*
 * ServiceConnection that keeps the MainActivity it was made for; both the connect and the
 * disconnect callbacks are native methods with access to that activity.
 */
package com.bravorio.fsds.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MainServiceConnection implements ServiceConnection {

    public final MainActivity activity;

    public MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public native void onServiceConnected(ComponentName name, IBinder service);

    @Override
    public native void onServiceDisconnected(ComponentName name);

}
