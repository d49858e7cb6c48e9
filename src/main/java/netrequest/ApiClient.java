package netrequest;

/**
 * The backend's Retrofit API for reports (see NetRequestUtil), as the reporters reach it.
 */
public class ApiClient {

    public static final ApiClient instance = new ApiClient();

    private ApiClient() {
    }

    public AdApiService getAdApiService() {
        return NetRequestUtil.INSTANCE.getService(AdApiService.class);
    }
}
