package com.bravorio.fsds.account;

import android.content.BroadcastReceiver;

/**
 * Receiver the launcher holds for broadcasts it listens to while it is open, next to its own
 * finish and close-dialog receivers; the launcher unregisters it in onDestroy. Subclasses give
 * onReceive. Nothing in this version registers one.
 */
public abstract class ExtraReceiver extends BroadcastReceiver {
}
