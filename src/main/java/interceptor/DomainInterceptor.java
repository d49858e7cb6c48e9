package interceptor;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.CommonData;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request marked with the header "Domain-Name: backend" to the configured backend
 * (CommonData.BASE_URL: scheme, host and port are replaced, path and query are kept); the marker
 * header is removed. Requests without the header go out unchanged.
 */
public class DomainInterceptor implements Interceptor {
    public static final String HEADER_DOMAIN = "Domain-Name";
    public static final String DOMAIN_BACKEND = "backend";

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String domain = request.header(HEADER_DOMAIN);
        if (domain == null) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder().removeHeader(HEADER_DOMAIN);
        HttpUrl base = HttpUrl.parse(CommonData.BASE_URL);
        if (DOMAIN_BACKEND.equals(domain) && base != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme())
                    .host(base.host())
                    .port(base.port())
                    .build();
            builder.url(url);
        }
        return chain.proceed(builder.build());
    }
}
