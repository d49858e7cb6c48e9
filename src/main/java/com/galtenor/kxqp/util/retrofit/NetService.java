package com.galtenor.kxqp.util.retrofit;

import java.util.Map;

import com.galtenor.kxqp.model.ApiResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;
import whitelist.WhiteListData;

/**
 * The backend calls made through RetrofitUtil: a GET of a full URL, a POST of a text body (the
 * encrypted request, sent as text/plain like HttpUtil does) and a multipart file upload.
 */
public interface NetService {

    @GET
    Call<ResponseBody> getUrl(@Url String url);

    @POST
    Call<ResponseBody> postUrl(@Url String url, @Body String body);

    /** The white list request (WhitePkgManager): a JSON text body, read back as the backend's envelope. */
    @POST
    Call<ApiResponse<WhiteListData>> postWhiteList(@Url String url, @Body String body);

    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url, @PartMap Map<String, RequestBody> parts);
}
