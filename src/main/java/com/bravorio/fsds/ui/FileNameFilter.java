/*
 * FilenameFilter whose native accept decides for each name, using a fragment and a prefix kept
 * from construction; when passed to File.list or File.listFiles, accept is called once per
 * directory entry.
 */
package com.bravorio.fsds.ui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件名过滤器类
 * 实现 FilenameFilter 接口，用于文件过滤
 */
public class FileNameFilter implements FilenameFilter {
    private final MainFragment fragment;
    private final String prefix;
    public FileNameFilter(MainFragment fragment, String prefix) {
        this.fragment = fragment;
        this.prefix = prefix;
    }

    @Override
    public native boolean accept(File dir, String name);
}
