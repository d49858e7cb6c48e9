/*
 * Answers any broadcast it receives by sending a new broadcast whose action is the app's package
 * name plus .wxregist.
 */
package com.bravorio.fsds.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WxRegistReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(context.getPackageName() + ".wxregist"));
    }
}
