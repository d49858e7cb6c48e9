package interceptor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's identity to every request: the package name and the app version (code and
 * name), as request headers. A header the request already has is left as it is.
 */
public class ContextInterceptor implements Interceptor {
    public static final String HEADER_PACKAGE = "X-App-Package";
    public static final String HEADER_VERSION_CODE = "X-App-Version-Code";
    public static final String HEADER_VERSION_NAME = "X-App-Version-Name";

    private final Context context;

    public ContextInterceptor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        addHeader(request, builder, HEADER_PACKAGE, context.getPackageName());
        addHeader(request, builder, HEADER_VERSION_CODE, String.valueOf(DualaidApkInfoUser.getApkVersion(context)));
        addHeader(request, builder, HEADER_VERSION_NAME, DualaidApkInfoUser.getApkVersionName(context));
        return chain.proceed(builder.build());
    }

    private static void addHeader(Request request, Request.Builder builder, String name, String value) {
        if (value != null && request.header(name) == null) {
            builder.header(name, value);
        }
    }
}
