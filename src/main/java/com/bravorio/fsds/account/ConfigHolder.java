package com.bravorio.fsds.account;

import org.json.JSONObject;

/**
 * Holds the last configuration object GameUtil received, so later steps can read it without
 * asking again. Empty until {@link #set} is called.
 */
public class ConfigHolder {
    private JSONObject config;

    public synchronized void set(JSONObject config) {
        this.config = config;
    }

    public synchronized JSONObject get() {
        return config;
    }
}
