package com.galtenor.kxqp.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Reply envelope of the backend's JSON APIs: code 1 means success, data holds the payload and
 * msg an optional message.
 */
public class ApiResponse<T> {

    public static final int CODE_SUCCESS = 1;

    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public T data;

    @SerializedName("msg")
    public String msg;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
