package com.mibelor.maid.core;

import com.bravorio.fsds.account.HttpClient;
import com.bravorio.fsds.util.enc.AES;

/**
 * Posts a JSON request body to the backend encrypted the way every account request is (AES), and
 * hands the raw reply to the callback on the main thread. Replies are not decrypted here: callers
 * whose endpoint answers encrypted decrypt it themselves.
 */
public class HttpHelper {

    private static final HttpHelper INSTANCE = new HttpHelper();

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    public void request(String url, String data, Callback callback) {
        HttpClient.getInstance().postAsync(url, AES.encrypt(data), callback);
    }

    /** Reply of a request: the response body, or a failure description. */
    public interface Callback extends HttpClient.Callback {
    }
}
