/*
 * Accepts only file names ending in lower-case ".apk"; the directory is ignored.
 */
package com.bravorio.version;

import java.io.File;
import java.io.FilenameFilter;

public class ApkFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return (name.endsWith(".apk"));
    }

}
