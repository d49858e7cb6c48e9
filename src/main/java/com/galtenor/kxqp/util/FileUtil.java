package com.galtenor.kxqp.util;

import java.io.File;

/**
 * File removal helpers.
 */
public class FileUtil {
    /**
     * Deletes a file, or a folder with everything in it. Returns true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Same as {@link #delete(File)}.
     */
    public static boolean deleteFile(File file) {
        return delete(file);
    }
}
