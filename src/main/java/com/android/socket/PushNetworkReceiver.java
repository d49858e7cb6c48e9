package com.android.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pushsocket.NetworkManager;

/** On a connectivity change with a network present, the push socket reconnects and syncs. */
public class PushNetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkManager.isConnected()) {
            ZMSocketClient.INSTANCE.syncStatus();
        }
    }
}
