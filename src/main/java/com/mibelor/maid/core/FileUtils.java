package com.mibelor.maid.core;

import com.galtenor.kxqp.util.FileUtil;

import java.io.File;

/**
 * File helpers of the ad SDK set-up (InitFactory); removal is done by the app's FileUtil.
 */
public class FileUtils {

    /** Deletes file, or a folder with everything in it; true when nothing is left. */
    public static boolean deleteFile(File file) {
        return FileUtil.deleteFile(file);
    }
}
