package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where and how feedback pictures are uploaded, as the image-upload-info endpoint answers:
 * the upload address, the token sent with each file, the key prefix (path) of the stored names,
 * the domain that serves them, and the largest size in bytes a compressed picture may have.
 */
public class UploadTokenInfo {
    @SerializedName("token")
    public String token;

    @SerializedName("path")
    public String path;

    @SerializedName("upload")
    public String upload;

    @SerializedName("domain")
    public String domain;

    @SerializedName("size")
    public long size;

    @Override
    public String toString() {
        return "UploadTokenInfo{upload='" + upload + "', path='" + path + "', domain='" + domain + "', size=" + size + "}";
    }
}
