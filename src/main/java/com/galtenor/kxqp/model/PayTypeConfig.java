package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Part of {@link PayConfig}: the apps (package names) for which the launch dialog offers the pay
 * unblock, and whether the offer is on (status and enabled both 1).
 */
public class PayTypeConfig {
    @SerializedName("packages")
    private List<String> packages;

    @SerializedName("status")
    private int status;

    @SerializedName("enabled")
    private int enabled;

    public List<String> getPackages() {
        return packages;
    }

    public int getStatus() {
        return status;
    }

    public int getEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "PayTypeConfig{packages=" + packages + ", status=" + status + ", enabled=" + enabled + "}";
    }
}
