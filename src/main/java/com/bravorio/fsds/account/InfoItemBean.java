package com.bravorio.fsds.account;

/**
 * One message of the message center: its kind ({@code type}), texts, the page it opens (a web
 * address or {@code targetActivity}), and for a new-version message the package's size, md5,
 * version code and name. {@code index} is the message id; read and check states are 0/1.
 */
public class InfoItemBean {
    public int index;
    public int checkStatus;
    public int readStatus;
    public String type;
    public String title;
    public String content;
    public String tail;
    public String time;
    public String url;
    public String size;
    public String md5;
    public String verCode;
    public String verName;
    public String targetActivity;

    public int getId() {
        return index;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTail() {
        return tail;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    /** Version code of the package a new-version message offers. */
    public String getVersion() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    /** Class name of the app page the message opens, or empty. */
    public String getTarget() {
        return targetActivity;
    }

    /** 0 while the message is unread, 1 once read. */
    public int getReadStatus() {
        return readStatus;
    }

    @Override
    public String toString() {
        return "InfoItemBean{index=" + index + ", type='" + type + "', title='" + title + "', url='" + url
                + "', targetActivity='" + targetActivity + "', readStatus=" + readStatus + "}";
    }
}
