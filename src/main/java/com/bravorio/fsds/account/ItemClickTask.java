/*
 * Worker job that hides one package through CkServiceManager, then saves it as hidden with
 * ConfigFormatter, using the adapter context that the listener holds.
 */
package com.bravorio.fsds.account;

import com.bravorio.version.ConfigFormatter;

import java.util.ArrayList;

public class ItemClickTask implements Runnable {
    public final ItemClickListener listener;

    public ItemClickTask(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(listener.appInfo.getPackageName());
        // hideApps takes a list, so the single package is wrapped in a one-element list.
        CkServiceManager.getInstance(listener.adapter.context).hideApps(arrayList);
        ConfigFormatter.saveHidden(listener.adapter.context, listener.appInfo.getPackageName());
    }
}
