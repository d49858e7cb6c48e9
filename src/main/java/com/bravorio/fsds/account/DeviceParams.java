package com.bravorio.fsds.account;

/** Device fields sent with account requests (register, phone binding). */
public class DeviceParams {
    /** Android id. */
    public String aid;
    /** Android release, e.g. "14". */
    public String androidVersion;
    /** API level as text. */
    public String sdkVersion;
    public String model;
    /** Screen size text. */
    public String screen;
    /** "wifi", "mobile" ... */
    public String netType;
    /** Total memory text. */
    public String memInfo;
}
