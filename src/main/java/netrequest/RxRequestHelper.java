package netrequest;

import com.galtenor.kxqp.model.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a Retrofit call of the backend on the io scheduler and hands the reply, read as the
 * backend's {@link ApiResponse} envelope, to onSuccess; an HTTP error, an unreadable reply or a
 * network failure goes to onError.
 */
public class RxRequestHelper {

    private RxRequestHelper() {
    }

    public static Disposable subscribe(Call<ResponseBody> call,
                                       Consumer<? super ApiResponse<Object>> onSuccess,
                                       Consumer<? super Throwable> onError) {
        return Single.fromCallable(() -> {
                    Response<ResponseBody> response = call.execute();
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IllegalStateException("HTTP " + response.code());
                    }
                    ApiResponse<Object> reply = new Gson().fromJson(body.string(), new TypeToken<ApiResponse<Object>>() {
                    }.getType());
                    if (reply == null) {
                        throw new IllegalStateException("empty reply");
                    }
                    return reply;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(onSuccess, onError);
    }
}
