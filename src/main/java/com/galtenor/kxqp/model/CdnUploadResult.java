package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the picture upload address: the key under which the file was stored.
 */
public class CdnUploadResult {
    @SerializedName("key")
    public String key;

    @Override
    public String toString() {
        return "CdnUploadResult{key='" + key + "'}";
    }
}
