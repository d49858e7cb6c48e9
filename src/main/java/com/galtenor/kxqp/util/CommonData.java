package com.galtenor.kxqp.util;

import android.content.Context;

import com.bravorio.version.GUB;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import app.config.GlobalConfig;

/**
 * Backend addresses, user preference keys and a few process-wide values.
 *
 * Every backend URL is built from one base, {@code http://<host>:<port>}: the host comes from the
 * system property {@code backend.host} (default 127.0.0.1) and the port from {@code backend.port}
 * (default 8765). Both are read once, when this class is first used.
 */
public final class CommonData {

    public static final String BACKEND_HOST = System.getProperty("backend.host", "127.0.0.1");

    public static final int BACKEND_PORT = readPort();

    /** Scheme, host and port, without a trailing slash. */
    public static final String BASE_URL = "http://" + BACKEND_HOST + ":" + BACKEND_PORT;

    /**
     * Key of the request/response encryption shared with the backend (see AES). It comes from the
     * system property {@code backend.aeskey}; the default is the key the local backend uses.
     */
    public static final String AESKey = System.getProperty("backend.aeskey", "kxqp-local-key16");

    // ---------------- Retrofit bases (must end with '/') ----------------

    public static final String API_SERVICE_DOMAIN_URL = BASE_URL + "/";
    public static final String userIconServerHostUrlSsl = BASE_URL + "/";
    public static final String folderHostUrlSsl = BASE_URL + "/folder/";

    // ---------------- account ----------------

    public static String loginUrl = url("/login");
    public static String registerUrl = url("/register");
    public static String switchDeviceUrl = url("/switch_device");
    public static String diffloginUidUrl = url("/difflogin_uid");
    public static final String INDENTIFY_URL = url("/indentify");
    public static final String EMAIL_IDENTIFY_URL = url("/email_identify");
    public static final String BIND_EMAIL_PHONE_URL = url("/bind_email_phone");
    public static final String BOUND_PHONE_URL = url("/bound_phone");
    public static final String GETBACKPWD_URL = url("/getbackpwd");
    public static final String CANCELLATION_RUL = url("/cancellation");
    public static final String DA_GEN_USER_URL = url("/da_gen_user");

    // ---------------- VIP, pay, coupons ----------------

    public static final String CHECK_PAY_URL = url("/check_pay");
    public static final String MY_TICKET_URL = url("/my_ticket");
    public static final String RANDOM_COUPON_URL = url("/random_coupon");
    public static final String NO_AD_UPGRADE_URL = url("/no_ad_upgrade");
    public static final String UPGRADE_SVIP_RULE_URL = url("/upgrade_svip_rule");
    public static final String VIP_TEST_PRICE_URL = url("/vip_test_price");
    public static final String MARKETING_STRATEGY_URL = url("/marketing_strategy");
    public static final String ONE_YUAN_GET_VIP_URL = url("/one_yuan_get_vip");
    public static final String ONE_YUAN_GET_VIP_URL_MAJIA = url("/one_yuan_get_vip_majia");
    /** Replaced by {@link #URL_FOR_CYCLE_PAY_AB} on the AB branch (PayInterfaceUtil). */
    public static String URL_FOR_CYCLE_PAY = url("/cycle_pay");
    public static final String URL_FOR_CYCLE_PAY_AB = url("/cycle_pay_ab");
    public static final String CYCLE_RENEW_CANCEL_URL = url("/cycle_renew_cancel");
    public static final String CYCLE_RENEW_MANAGER_URL = url("/cycle_renew_manager");
    public static final String ALI_APP_CONFIG_URL = url("/ali_app_config");
    public static final String JD_URL_CFG = url("/jd_cfg");

    // ---------------- config, versions, lists ----------------

    public static final String CHECKVERSIONURL = url("/checkversion");
    public static final String DYNAMICK_SDK_URL = url("/dynamick_sdk");
    public static final String DYNAMICK_SDK_RES_URL = url("/dynamick_sdk_res");
    public static final String DYZIP_URL = url("/dyzip");
    public static final String LIB_SEAL_URL = url("/lib_seal");
    public static final String PROCESS_LIMIT_CONFIG_URL = url("/process_limit_config");
    public static final String GDT_SPLASH_SETTING = url("/gdt_splash_setting");
    public static final String ACTIVITY_ICON_URL = url("/activity_icon");
    public static final String APPPREBLACK_URL = url("/apppreblack");
    public static final String BLACKLIST_URL = url("/blacklist");
    public static final String RECOMMBWLIST_URL = url("/recommbwlist");
    public static final String WHITE_APP_LIST_URL = url("/white_app_list");
    public static final String SHAREADDR_URL = url("/shareaddr");
    public static final String SEARCH_URL = url("/search");
    public static final String CUSTOMER_CONSULT = url("/customer_consult");
    public static final String PUSH_ID_REPORT_URL = url("/push_id_report");

    // ---------------- feedback, logs, uploads ----------------

    public static final String USERFEEDBACK_URL = url("/userfeedback");
    public static final String REDUCTION_FEEDBACK_URL = url("/reduction_feedback");
    public static final String GET_IMAGE_UPLOAD_INFO_URL = url("/get_image_upload_info");
    public static final String FILE_UPLOAD = url("/file_upload");
    public static final String CRASH_LOG_URL = url("/crash_log");
    public static final String CRASH_LOG_URL_VIP = url("/crash_log_vip");

    // ---------------- ad conversion reports (TouTiaoApiUtil) ----------------

    public static final String REGISTER_URL = url("/toutiao/register");
    public static final String PAY_URL = url("/toutiao/pay");
    public static final String ACTIVATION_URL = url("/toutiao/activation");
    public static final String ACTIVE_URL_NEW = url("/toutiao/active_new");

    // ---------------- web pages (opened in WebViewActivity) ----------------

    public static final String CHECK_VERSION_URL = url("/check_version");
    public static final String APP_COMMENT_URL = url("/app_comment");
    public static final String APP_SERVICE_PROTOCOL_URL = url("/app_service_protocol");
    public static final String APP_SERVICE_PROTOCOL_20_URL = url("/app_service_protocol_20");
    public static final String PRIVACY_20_URL = url("/privacy_20");
    public static final String PRIVACY_SUMMARY_MAJIA_URL = url("/privacy_summary_majia");
    public static final String LAZY_SIGN_H5_URL = url("/lazy_sign_h5");
    public static final String URL_MEMBERSHIP_MAJIA = url("/membership_majia");
    public static final String URL_AUTO_RENEWAL_MAJIA = url("/auto_renewal_majia");
    /** The public ICP filing lookup site of the MIIT, linked from the record number. */
    public static final String GOV_BEIAN_URL = "https://beian.miit.gov.cn/";

    // ---------------- user preference keys ----------------

    public static final String USER_STATUS = "user_status";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String USER_PHONENUMBER = "user_phonenumber";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_SEX = "user_sex";
    public static final String USER_BIRTHDAY = "user_birthday";

    // ---------------- process-wide values ----------------

    /** Whether the ad SDK logs in debug mode. */
    public static final boolean DEBUG_AD_LOG = false;

    /** Android id, filled in by CP once the user has agreed to the privacy terms. */
    public static String androidId = "";

    private CommonData() {
    }

    public static String url(String path) {
        return BASE_URL + path;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /** Device information may be read only after the user agreed to the privacy terms. */
    public static boolean canReadAppInfo() {
        Context context = GlobalConfig.getAppContext();
        return context != null && GUB.isUserAgree(context);
    }

    public static String getOaid() {
        Context context = GlobalConfig.getAppContext();
        return context == null ? "" : DualaidApkInfoUser.getOAID(context);
    }

    private static int readPort() {
        try {
            return Integer.parseInt(System.getProperty("backend.port", "8765").trim());
        } catch (NumberFormatException e) {
            return 8765;
        }
    }
}
