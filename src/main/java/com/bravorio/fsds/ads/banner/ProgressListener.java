/*
 * Callback that receives one integer progress value.
 */
package com.bravorio.fsds.ads.banner;

public interface ProgressListener {

    void onProgress(int progress);
}
