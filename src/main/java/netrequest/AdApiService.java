package netrequest;

import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.model.FeedbackInfo;

import org.json.JSONObject;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit service of the app server (base CommonData.API_SERVICE_DOMAIN_URL) for the ad, pay-page
 * and report requests. "data" carries the request as the callers encrypted it.
 */
public interface AdApiService {

    @FormUrlEncoded
    @POST("mini_program_config")
    Call<ResponseBody> queryMiniProgramConfig(@Field("data") String data);

    @FormUrlEncoded
    @POST("app_to_h5_config")
    Call<ResponseBody> appToH5ConfigPost(@Field("data") String data);

    @GET("app_to_h5_config")
    Call<ResponseBody> appToH5ConfigGet(@Query("data") String data);

    @FormUrlEncoded
    @POST("mini_pay_status")
    Call<ResponseBody> queryMiniPayStatus(@Field("data") String data);

    @FormUrlEncoded
    @POST("pay_start")
    Call<ApiResponse<Object>> uploadPayStart(@Field("event") String event, @Field("device_id") String deviceId,
                                             @Field("ssid") String ssid, @Field("event_info") String eventInfo,
                                             @Field("preset") String presetProperties, @Field("relation") String relation);

    @FormUrlEncoded
    @POST("activity_icon")
    Call<ResponseBody> pullActivityIcon(@Field("data") String data);

    @FormUrlEncoded
    @POST("ad_award_info")
    Call<ResponseBody> pullAdAwardInfo(@Field("data") String data);

    @FormUrlEncoded
    @POST("push_info")
    Call<ResponseBody> reportPushInfo(@Field("data") String data);

    /** Posts "data" to a full URL given by the caller. */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> postUrl(@Url String url, @Field("data") String data);

    @GET("feedback_list")
    Call<ApiResponse<List<FeedbackInfo>>> getFeedbackList();

    @POST("hidden_api_state")
    Call<ResponseBody> reportHiddenApiState(@Body JSONObject reportData);
}
