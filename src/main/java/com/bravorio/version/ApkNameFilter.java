/*
 * Accepts only file names ending in ".apk" (case-sensitive); dir is never consulted.
 */
package com.bravorio.version;

import java.io.File;
import java.io.FilenameFilter;

public class ApkNameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return (name.endsWith(".apk"));
    }

}
