/*
 * Extends InfoItemBean with two integer fields, web and wx, exposed through getters and setters,
 * and a toString that prints them together with the inherited fields.
 */
package com.bravorio.fsds.account;

public class InfoItemChildBean extends InfoItemBean {

    public int web;

    public int wx;

    public int getWeb() {
        return web;
    }

    public int getWx() {
        return wx;
    }

    public void setWeb(int web) {
        this.web = web;
    }

    public void setWx(int wx) {
        this.wx = wx;
    }

    /**
     * Prints the inherited fields too, labelling index as index_ in the output.
     */
    @Override
    public String toString() {
        return "InfoItemBeanChild{" +
                "web=" + web +
                ", wx=" + wx +
                ", checkStatus=" + checkStatus +
                ", readStatus=" + readStatus +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", tail='" + tail + '\'' +
                ", time='" + time + '\'' +
                ", url='" + url + '\'' +
                ", size='" + size + '\'' +
                ", md5='" + md5 + '\'' +
                ", verCode='" + verCode + '\'' +
                ", verName='" + verName + '\'' +
                ", targetActivity='" + targetActivity + '\'' +
                ", index_=" + index +
                '}';
    }

}
