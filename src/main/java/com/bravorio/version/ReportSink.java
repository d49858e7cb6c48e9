package com.bravorio.version;

/** Keeps track of reports in progress: add when one starts, remove when it is done. */
public interface ReportSink {
    void add(Object obj);

    void remove(Object obj);
}
