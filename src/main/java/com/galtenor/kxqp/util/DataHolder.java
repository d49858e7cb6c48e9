package com.galtenor.kxqp.util;

/** A value handed to a task that runs later on the page's thread. */
public class DataHolder {
    public Object data;

    public DataHolder(Object data) {
        this.data = data;
    }
}
