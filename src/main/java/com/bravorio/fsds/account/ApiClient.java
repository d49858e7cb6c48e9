/*
 * Sends HTTP requests through the shared RetrofitUtil instance. postSync runs a POST on the
 * calling thread and returns the result of executeRetrofitCall. get, postAsync and post instead
 * enqueue the call and report to an ApiCallback.
 */
package com.bravorio.fsds.account;

import com.galtenor.kxqp.util.RetrofitUtil;

public class ApiClient {

    public static ApiClient INSTANCE;

    private ApiClient() {
    }

    /**
     * Lazy singleton with double-checked locking: the class lock is taken only while INSTANCE is
     * still null, and the second check stops two racing threads from each creating one.
     */
    public static ApiClient getInstance() {
        if (INSTANCE == null) {
            synchronized (ApiClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiClient();
                }
            }
        }
        return INSTANCE;
    }

    public static String postSync(String url, String json) {
        RetrofitUtil util = RetrofitUtil.INSTANCE;
        return util.executeRetrofitCall(util.create().postUrl(url, json));
    }

    public void get(String url, ApiCallback callback) {
        RetrofitUtil util = RetrofitUtil.INSTANCE;
        util.enqueueRetrofitCall(util.create().getUrl(url), callback);
    }

    public void postAsync(String url, String json, ApiCallback callback) {
        RetrofitUtil util = RetrofitUtil.INSTANCE;
        util.enqueueRetrofitCall(util.create().postUrl(url, json), callback);
    }

    /**
     * Same as postAsync; it only delegates.
     */
    public void post(String url, String json, ApiCallback callback) {
        postAsync(url, json, callback);
    }

    /**
     * Receives the outcome of an enqueued call, either the response body on success or a message
     * on failure.
     */
    public interface ApiCallback {
        void onSuccess(String body);

        void onFailed(String msg);
    }

    /**
     * The same contract under the name most callers use.
     */
    public interface Callback extends ApiCallback {
    }
}
