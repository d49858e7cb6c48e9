package com.bravorio.fsds.account;

import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.util.RetrofitUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain-text requests to the app's backend over the shared OkHttp client. The body is sent as it
 * is given (callers encrypt it first where the server expects that). Asynchronous results are
 * delivered on the main thread; postSync blocks and must run off the main thread.
 */
public class HttpClient {

    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private static volatile HttpClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private static OkHttpClient client() {
        return RetrofitUtil.INSTANCE.getSOkHttpClient();
    }

    private static Request postRequest(String url, String body) {
        return new Request.Builder().url(url)
                .post(RequestBody.create(body == null ? "" : body, TEXT))
                .build();
    }

    /**
     * Blocking post. Returns the response body, or null on a network error or a non-success
     * status.
     */
    public static String postSync(String url, String body) {
        try (Response response = client().newCall(postRequest(url, body)).execute()) {
            ResponseBody responseBody = response.body();
            if (response.isSuccessful() && responseBody != null) {
                return responseBody.string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void postAsync(String url, String body, Callback callback) {
        enqueue(postRequest(url, body), callback);
    }

    public void post(String url, String body, Callback callback) {
        postAsync(url, body, callback);
    }

    public void get(String url, Callback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    private void enqueue(Request request, final Callback callback) {
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                deliverFailure(callback, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                String text = null;
                boolean ok = response.isSuccessful();
                try {
                    ResponseBody body = response.body();
                    text = body != null ? body.string() : null;
                } catch (IOException e) {
                    ok = false;
                    text = e.getMessage();
                } finally {
                    response.close();
                }
                if (ok) {
                    final String result = text;
                    mainHandler.post(() -> callback.onSuccess(result));
                } else {
                    deliverFailure(callback, "code = " + response.code() + (text != null ? ", " + text : ""));
                }
            }
        });
    }

    private void deliverFailure(final Callback callback, final String info) {
        mainHandler.post(() -> callback.onFailed(info));
    }

    /**
     * Result of a request: the response body, or a failure description.
     */
    public interface Callback extends ApiClient.ApiCallback {
        void onSuccess(String response);

        void onFailed(String info);
    }

    /**
     * Same contract as Callback, for callers that handle a parsed result.
     */
    public interface ResultCallback extends Callback {
    }
}
