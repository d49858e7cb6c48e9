package com.galtenor.kxqp;

/** A package download of the home grid: its link, where it is saved, and how far it got. */
public class DownloadTask {
    public final String url;
    public String savePath;
    public String packageName;
    /** 0 waiting, 1 done, 2 downloading, 4 failed, 6 paused. */
    public int downloadStatus;
    public int progress;

    public DownloadTask(String url) {
        this.url = url;
    }
}
