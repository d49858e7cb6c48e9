/*
 * HTTP client callback bound to the fragment; the request result arrives in the native onSuccess
 * with the response string or in onFailed with an error string.
 */
package com.bravorio.fsds.ui;

import com.bravorio.fsds.account.HttpClient;

/**
 * 带回调的请求结果处理类
 */
public class ResultCallback implements HttpClient.Callback {
    private final MainFragment fragment;

    public ResultCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native void onFailed(String error);

    @Override
    public native void onSuccess(String response);
}
