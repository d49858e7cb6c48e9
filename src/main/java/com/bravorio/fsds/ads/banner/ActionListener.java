package com.bravorio.fsds.ads.banner;

/**
 * Results of the long-press menu actions on a home grid app (add shortcut to the launcher, change
 * icon or name, delete). {@code result} 2 means the action went through, 1 that it was left.
 * Override the ones of interest; the others do nothing.
 */
public abstract class ActionListener {

    /** The launcher shortcut was made. */
    public void onAddToHomeOver(int result) {
    }

    /** The icon or name was changed. */
    public void onCustomOver(int result) {
    }

    /** The app was deleted from the space. */
    public void onDeleteOver(int result) {
    }

    /** Reported by the shortcut dialog: same as {@link #onAddToHomeOver}. */
    public void onUpdated(int result) {
        onAddToHomeOver(result);
    }

    /** Reported by the icon and name dialogs: same as {@link #onCustomOver}. */
    public void onStateChanged(int result) {
        onCustomOver(result);
    }

    /** Reported by the delete confirmation: same as {@link #onDeleteOver}. */
    public void onRemoveRequested(int result) {
        onDeleteOver(result);
    }
}
