package com.bravorio.fsds.common;

/**
 * The preference access of SpUtil under the name some callers use.
 */
public class SpHelper extends SpUtil {

    private SpHelper() {
    }
}
