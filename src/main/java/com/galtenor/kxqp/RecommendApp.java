package com.galtenor.kxqp;

/** An app recommended for an activity icon of the home grid. */
public class RecommendApp {
    public String name;
    public String packageName;
    /** Link of the icon. */
    public String icon;
    public String downloadUrl;
    public String versionCode;
    /** Package size in bytes, as text. */
    public String bytes;
}
