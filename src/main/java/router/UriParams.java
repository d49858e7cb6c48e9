package router;

import android.net.Uri;

/**
 * Reads the query parameters of a link that opens the app.
 */
public final class UriParams {
    private UriParams() {
    }

    /** The value of query parameter key, or null when the uri has none or cannot carry one. */
    public static String getParam(Uri uri, String key) {
        if (uri == null || key == null || uri.isOpaque()) {
            return null;
        }
        try {
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }
}
