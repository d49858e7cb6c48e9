package com.galtenor.kxqp.splash.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Timing of a parallel ad round that the server sends: the number of units loaded at once and the
 * round timeout in milliseconds.
 */
public class ParallelAdTimeBean {
    @SerializedName("poolCount")
    private int poolCount;
    @SerializedName("poolTimeOut")
    private int poolTimeOut;

    public int getPoolCount() {
        return poolCount;
    }

    public int getPoolTimeOut() {
        return poolTimeOut;
    }

    @Override
    public String toString() {
        return "ParallelAdTimeBean{poolCount=" + poolCount + ", poolTimeOut=" + poolTimeOut + "}";
    }
}
