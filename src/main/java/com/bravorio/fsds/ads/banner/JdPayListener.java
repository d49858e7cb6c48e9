package com.bravorio.fsds.ads.banner;

/**
 * Callbacks of the JD pay screens.
 */
public interface JdPayListener {

    /** The installment choice: a plan, or null when the user closed the dialog. */
    interface OnResultListener {
        void onResult(JdPayResult result);
    }
}
