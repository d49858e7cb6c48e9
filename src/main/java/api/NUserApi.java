package api;

import com.galtenor.kxqp.model.ApiResponse;

import nuser.NUserInfo;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend call that gives this install its user id (nuser id) and the channels it was
 * activated with. Relative to RetrofitUtil's base URL.
 */
public interface NUserApi {

    /**
     * @param did          device id from the analytics SDK
     * @param firstLaunch  1 until the first successful request, else 0
     * @param installTime  first install time of this app, ms
     * @param clientTime   current time of the device, ms
     * @param oaid         advertising id (OAID)
     * @param ua           web user agent
     * @param imei         IMEI; sent empty
     * @param uqId         the app's own unique id
     * @param uqIdTime     creation time of uqId, ms
     * @param timeZone     time zone offset in hours, -12..12
     * @param platform     1 for Android
     * @param extra        JSON of further device fields (ExtraInfo)
     */
    @FormUrlEncoded
    @POST("nuser/get")
    Call<ApiResponse<NUserInfo>> requestNUser(@Field("did") String did,
                                              @Field("first_launch") int firstLaunch,
                                              @Field("install_time") long installTime,
                                              @Field("client_time") long clientTime,
                                              @Field("oaid") String oaid,
                                              @Field("ua") String ua,
                                              @Field("imei") String imei,
                                              @Field("uq_id") String uqId,
                                              @Field("uq_id_time") long uqIdTime,
                                              @Field("time_zone") int timeZone,
                                              @Field("platform") int platform,
                                              @Field("extra") String extra);
}
