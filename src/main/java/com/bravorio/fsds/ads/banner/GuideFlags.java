/*
 * Holds one public switch, enabled, which is off until something sets it.
 */
package com.bravorio.fsds.ads.banner;

public class GuideFlags {
    public boolean enabled = false;
}
