/*
 * Sends user feedback to a server and, when the feedback has pictures, uploads them afterwards and
 * sends the feedback again with their names. prepareAndSend appends installed-package and device
 * details to category 0 messages, then calls sendFeedback, which posts AES-encrypted JSON and
 * stores the returned feedbackId on the FeedbackInfo. Only when that id is set does
 * requestUploadToken fetch an encrypted upload token. On a code-1 reply, uploadPicsAsync moves to
 * a background thread where uploadPics compresses each picture, posts it with postMultipart, joins
 * the resulting names with '|' and sends again. The same FeedbackInfo object carries state through
 * the whole chain, and one random multipart boundary is shared by every upload.
 */
package com.bravorio.fsds.account;

import retrofit2.Callback;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.CdnUploadResult;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.model.ApiResponse;
import com.galtenor.kxqp.model.FeedbackResult;
import com.galtenor.kxqp.model.UploadTokenInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.FeedbackUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorio.version.GameUtil;
import com.bravorio.version.VersionManager;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ads.banner.ImagePicker;
import com.bravorio.version.HomePageUtil;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.util.enc.AES;
import com.bravorio.fsds.util.log.LogUtil;
import com.bravorio.fsds.uuu.info.DAI;

import app.config.GlobalConfig;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.galtenor.kxqp.util.SchedulerUtil;

import phoneinfo.PhoneInfoUser;

import app.abtest.ABTestManager;

public class FeedBackNetUtil {
    /**
     * Generated once when the class loads and shared by every multipart request. The Content-Type
     * header and the part delimiters both read this field, so they always agree.
     */
    public static final String boundary = UUID.randomUUID().toString();
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    public static FeedBackNetUtil instance;

    private FeedBackNetUtil(){
    }

    public static FeedBackNetUtil getInstance(){
        if(instance == null){
            instance = new FeedBackNetUtil();
        }
        return instance;
    }

    /**
     * Writes one form-data part per map entry in the map's iteration order, each opened by '--'
     * plus the boundary and closed by CRLF. No closing boundary is written, so postMultipart adds
     * the file parts and the final '--boundary--' after this. An empty map yields an empty
     * builder. For {token=abc} the output is '--' and the boundary, the three header lines, a
     * blank line, 'abc' and CRLF.
     */
    public static StringBuilder buildTextParts(Map<String, String> textParams){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : textParams.entrySet()) {
            sb.append("--");
            sb.append(boundary);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
            sb.append("Content-Type: text/plain; charset=utf-8\r\n");
            sb.append("Content-Transfer-Encoding: 8bit\r\n");
            sb.append("\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }
        return sb;
    }

    /**
     * Runs on the background thread started by uploadPicsAsync, because each postMultipart call
     * waits on the network. Pictures are handled in list order. A picture whose compression
     * returns null, or whose upload reply can't be parsed, is skipped. sendFeedback is called at
     * the end whatever happened to the uploads.
     */
    private void uploadPics(FeedbackInfo feedbackInfo, UploadTokenInfo imageUploadToken, Context context) {
        ArrayList<String> pics = feedbackInfo.getPicPaths();
        LogUtil.debug("FeedBackNetUtil", "uploadPic: imagePath = " + pics);
        // Shared by all iterations: the token stays fixed while key is overwritten for each
        // picture.
        Map<String, String> params = new HashMap<>();
        params.put("token", imageUploadToken.token);
        String aid = PhoneInfoUser.getAid(context);
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0;i<pics.size();i++) {
            // A fresh map per picture keeps each request to a single file part.
            Map<String, File> fileMap = new HashMap<>();
            // The index makes each name unique, e.g. aid 'x', time 1000 and i 2 give
            // 'x_1000_2.jpg'. The key sent with the upload is the token's path prefix plus this
            // name.
            String picName = aid +"_" + System.currentTimeMillis() + "_" + i + ".jpg";
            params.put("key", imageUploadToken.path + picName);
            File pic = ImagePicker.compressImage(context, pics.get(i),
                    imageUploadToken.size);
            Log.d("FeedBackNetUtil", "run: pic = " + pic);
            if (pic != null) {
                fileMap.put(pic.getName(), pic);
                String response = postMultipart(imageUploadToken.upload, params, fileMap);
                // Gson returns null for a null or empty body, which is what postMultipart yields
                // on failure, so a failed upload falls through the null check below.
                CdnUploadResult pictureUploadResponse = new Gson().fromJson(response, CdnUploadResult.class);
                LogUtil.debug("FeedBackNetUtil", "uploadPic: cdnData = " + pictureUploadResponse);
                if (pictureUploadResponse != null) {
                    String val;
                    // Category 1 stores the full address, the token's domain plus the key returned
                    // by the upload. Other categories store only the generated picture name.
                    if(feedbackInfo.getCategory() == 1) {
                        val = imageUploadToken.domain + pictureUploadResponse.key;
                    } else {
                        val = picName;
                    }
                    // '|' goes after every entry except the one at the last index, e.g. three
                    // uploads give 'a|b|c'.
                    if(i!=pics.size()-1) {
                        stringBuilder.append(val).append("|");
                    } else {
                        stringBuilder.append(val);
                    }
                    // Updated after each successful upload, so the FeedbackInfo holds the names
                    // joined so far.
                    feedbackInfo.setPicNames(stringBuilder.toString());
                }
            }
        }
        // The resend carries the feedbackId set by the first send together with picNames. Because
        // that id is already set, a category 1 resend adds no second entry to the locally saved
        // list.
        sendFeedback(context, feedbackInfo);
    }

    /**
     * 提交上传图片表单
     *
     * @param url 地址
     */
    public static String postMultipart(String url, Map<String, String> textParams, Map<String, File> fileParams) {
        // Stays empty when the reply has no body and becomes null on any exception. Otherwise it
        // holds the reply lines joined without line breaks.
        String result = "";
        HttpURLConnection connection = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setRequestMethod("POST");
            // Both timeouts are eight seconds, given in milliseconds.
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data;" +
                    "boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            StringBuilder paramText = buildTextParts(textParams);
            // DataOutputStream.writeBytes keeps only the low byte of each char, so text parts and
            // header lines go out one byte per character.
            outputStream.writeBytes(paramText.toString());
            outputStream.flush();

            StringBuilder fileParamText = new StringBuilder();
            // Every file part uses the field name 'file', and the map key becomes its filename.
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                fileParamText.append("--");
                fileParamText.append(boundary);
                fileParamText.append("\r\n");
                fileParamText.append("Content-Disposition: form-data; " + "name=\"" +
                        "file" + "\"; filename=\"" + entry.getKey() + "\"\r\n");
                fileParamText.append("Content-Type: application/octet-stream\r\n");
                fileParamText.append("Content-Transfer-Encoding: binary\r\n");
                fileParamText.append("\r\n");
                outputStream.writeBytes(fileParamText.toString());
                outputStream.flush();

                // 上传二进制内容
                InputStream inputStream = new FileInputStream(entry.getValue());
                int bytesRead;
                byte[] dataBuffer = new byte[1024];
                // Copies the file in 1 KB chunks straight into the request body.
                while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                    outputStream.write(dataBuffer, 0, bytesRead);
                }
                inputStream.close();
                outputStream.writeBytes("\r\n");
            }
            // The closing delimiter '--boundary--' marks the end of the form. Without it the
            // server can't tell where the multipart body stops.
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");
            outputStream.flush();
            outputStream.close();

            // For an HTTP error status getInputStream throws, so an error reply lands in the catch
            // and the method returns null.
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FeedBackNetUtil", "postRequest:" + e.toString());
            result = null;
        } finally {
            // Runs on both success and failure, so the connection is disconnected either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends the feedback before asking for an upload token, because the token request and the
     * later resend with pictures depend on the feedbackId that sendFeedback sets on success. The
     * package lookups and the feedback post run on the caller's thread.
     */
    public void prepareAndSend(Context context, FeedbackInfo feedbackInfo) {
        String summary = getPackageSummary(context);
        // getPackageSummary never returns null, so an empty summary becomes just '|', which keeps
        // a separator before the device details.
        if(TextUtils.isEmpty(summary)) {
            summary = summary + "|";
        }
        // Four label=value fields joined by '_', placed after the package summary in the message.
        String accelInfo = "platform=" + DeviceInfo.getPlatform()
                + "_api_level=" + DeviceInfo.getApiLevel()
                + "_abtest=" + GlobalConfig.getDefKeyForStyle(context)
                + "_abInfo=" + ABTestManager.getAbKeyList();
        // Only category 0 gets the summary and device details appended. For example, message 'hi'
        // with summary '|a.b_1.0_3|' becomes 'hi|a.b_1.0_3|platform=...'.
        if(feedbackInfo.getCategory() == 0) {
            feedbackInfo.setMessage(feedbackInfo.getMessage() + summary + accelInfo);
        }
        if(feedbackInfo.getPicPaths() == null || feedbackInfo.getPicPaths().isEmpty()) {
            sendFeedback(context, feedbackInfo);
        } else {
            sendFeedback(context, feedbackInfo);
            // An empty feedbackId means the first send failed, so no token is requested and the
            // pictures are not uploaded.
            if(!TextUtils.isEmpty(feedbackInfo.getFeedbackId())) {
                requestUploadToken(context, feedbackInfo);
            }
        }
    }

    /**
     * Lists each distinct package from the home pages with its version, in first-seen order, as
     * 'pkg_versionName_versionCode' entries each followed by '|'. With no packages it returns an
     * empty string.
     */
    public final String getPackageSummary(Context context) {
        int pageCount = HomePageUtil.getPageCount(context);
        List<AppItem> gameBeans = new ArrayList<>();
        // Runs pageCount + 1 times, covering pages 0 through pageCount inclusive.
        for(int i=0;i<pageCount + 1;i++) {
            gameBeans.addAll(InitialData.getInstance(context).getAppList(-1, i));
        }

        List<String> pkgNameList = new ArrayList<>();
        for(int i=0;i<gameBeans.size();i++){
            AppItem gameBean = gameBeans.get(i);
            // Skips repeated package names, so a package on several pages is listed once.
            if(!pkgNameList.contains(gameBean.getPackageName())){
                pkgNameList.add(gameBean.getPackageName());
            }
        }
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<pkgNameList.size(); i++) {
            try {
                // The leading '|' comes with the first package. For example, a.b (name 1.0, code
                // 3) and c.d (2.1, 7) give '|a.b_1.0_3|c.d_2.1_7|'.
                if(i== 0) {
                    builder.append("|");
                }
                int vc = GameUtil.getVersionCode(context,pkgNameList.get(i));
                String vn = GameUtil.getVersionName(context, pkgNameList.get(i));
                builder.append(pkgNameList.get(i)).append("_").append(vn).append("_").append(vc).append("|");

            } catch (Exception e) {
                // A package whose version lookup throws is left out. If that is the first package,
                // the leading '|' it already wrote stays in the result.
                e.printStackTrace();
                LogUtil.debug("FeedBackNetUtil", "exception = " + e.getMessage());
            }
        }
        return builder.toString();
    }

    /**
     * Posts app, device, version and channel details, encrypted with PU and CommonData.AESKey, to
     * the upload-info URL. The reply is handled in the callback below.
     */
    public void requestUploadToken(Context context, FeedbackInfo feedbackInfo) {
        LogUtil.debug("FeedBackNetUtil", "queryPicUploadToken: ");
        String aid = PhoneInfoUser.getAid(context);
        String packageName = context.getPackageName();
        String model = DeviceInfo.getModel();
        String screen = DeviceInfo.getScreenSize(context);//屏幕大小
        int vc = DAI.getApkVersion(context);//获取本apk的版本号
        int compVer = DAI.getCompVersion(context);//获取组件的版本号
        int mainVer = DAI.getMainVersion(context);
        int otaVer = DAI.getOTAVersion(context);//获取热更版本
        int chid = DAI.getApkMainCh(context);//主渠道ID
        int subChid = DAI.getApkSubCh(context);//子渠道ID
        // new JSONObject() can't throw, so object is non-null below even if a put fails. A failing
        // put keeps only the fields added before it.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("aid", aid);
            object.put("pkgName", packageName);
            object.put("model", model);
            object.put("screen", screen);
            object.put("vc", vc);
            object.put("compVer", compVer);
            object.put("mainVer", mainVer);
            object.put("otaVer", otaVer);
            object.put("chid", chid);
            object.put("subchid", subChid);
            String rid = SpStateNative.getInstance().getRid(context);
            if(!TextUtils.isEmpty(rid)) {
                object.put("rid", rid);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        String encodeString = PU.encrypt(object.toString(), CommonData.AESKey);
        HttpClient.getInstance().postAsync(CommonData.GET_IMAGE_UPLOAD_INFO_URL, encodeString, new HttpClient.Callback() {
            @Override
            public void onFailed(String result) {
                // A failed token request is only logged, so the feedback already sent keeps no
                // picture names.
                LogUtil.debug("FeedBackNetUtil", "queryPicUploadToken onFailed: " + result);
            }

            @Override
            public void onSuccess(String responseString) {
                // The reply is decrypted with the same key that encrypted the request.
                String data = PU.decrypt(responseString, CommonData.AESKey, "utf-8");
                LogUtil.debug("FeedBackNetUtil", "queryPicUploadToken onSuccess: " + data);
                try {
                    ApiResponse<UploadTokenInfo> responseData = new Gson().fromJson(data, new TypeToken<ApiResponse<UploadTokenInfo>>() {
                    }.getType());
                    LogUtil.debug("FeedBackNetUtil", "queryPicUploadToken: responseData = " + responseData);
                    // Only code 1 counts as success; the token data is then passed on together
                    // with the same FeedbackInfo.
                    if (responseData != null && responseData.code == 1) {
                        uploadPicsAsync(context, responseData.data, feedbackInfo);
                    }
                } catch (Exception exception) {
                    Log.e("FeedBackNetUtil", "queryPicUploadToken onSuccess Exception ", exception);
                }
            }
        });
    }

    /**
     * Builds the feedback JSON from app, device, account and FeedbackInfo fields, encrypts it with
     * AES, posts it and reads the reply as a returned string. On a code-1 reply with a non-empty
     * id, it stores that feedbackId on feedbackInfo. It is called once before any upload and again
     * from uploadPics with the picture names. Any exception is logged and swallowed, leaving
     * feedbackId unchanged.
     */
    public void sendFeedback(Context context, FeedbackInfo feedbackInfo) {
        LogUtil.debug("FeedBackNetUtil", "sendFeedback entered");
        try {
            GameUtil gameUtil = GameUtil.getInstance();
            String reqUrl = CommonData.USERFEEDBACK_URL;
            // Only the default URL passes through resolveUrl; category 1 replaces it below with
            // REDUCTION_FEEDBACK_URL as is.
            reqUrl = SchedulerUtil.resolveUrl(reqUrl);
            LogUtil.debug("FeedBackNetUtil", "sendFeedback:  logUrl = " + reqUrl);
            JsonBuilder jsonBuilder = new JsonBuilder(new JSONObject());
            String packageName = context.getPackageName();
            jsonBuilder.put("pkg", packageName);
            int chid = gameUtil.getApkMainCh();
            int subChid = gameUtil.getApkSubCh();
            jsonBuilder.put("chid", chid);
            jsonBuilder.put("subchid", subChid);
            int vc = DualaidApkInfoUser.getApkVersion(context);
            jsonBuilder.put("vc", vc);//反馈时主包的版本号
            String vn = DualaidApkInfoUser.getApkVersionName(context);
            jsonBuilder.put("vn", vn);//反馈时主包的版本名称
            String compVer = VersionManager.getInstance().getDefaultVersion();
            jsonBuilder.put("compver", compVer);//反馈时上传默认的组件版本号
            jsonBuilder.put("mainver", DAI.getCurrentMainVersion(context));
            String aid = PhoneInfoUser.getAid(context);
            jsonBuilder.put("aid", aid);
            // Device fields have their own try, so a failure there doesn't stop the rest of the
            // request being built.
            try {
                jsonBuilder.put("brand", Build.BRAND);//品牌
                jsonBuilder.put("manufacturer", Build.MANUFACTURER);//厂商
                jsonBuilder.put("model", Build.MODEL);//手机型号
                jsonBuilder.put("product", Build.PRODUCT);//产品
            } catch (Exception e) {

            }
            String uid = VersionManager.getInstance().getUserId();
            // uid is sent only when non-null, and rid only when non-empty.
            if (uid != null) {
                jsonBuilder.put("uid", uid);
            }
            String rid = SpStateNative.getInstance().getRid(context);
            if(!TextUtils.isEmpty(rid)) {
                jsonBuilder.put("rid", rid);
            }
            jsonBuilder.put("type", feedbackInfo.getType());
            String mobile = feedbackInfo.getMobile();
            jsonBuilder.put("mobile", mobile);
            String qq = feedbackInfo.getQq();
            jsonBuilder.put("qq", qq);
            String fmsg = feedbackInfo.getMessage();
            jsonBuilder.put("fmsg", fmsg);

            jsonBuilder.put("appName", feedbackInfo.getAppName());
            jsonBuilder.put("picNames", feedbackInfo.getPicNames());
            jsonBuilder.put("feedbackId", feedbackInfo.getFeedbackId());

            // Category 1 uses a separate URL and adds VIP details. vipEnd is chosen in order: VIP
            // end time, then super VIP end time, then the free-trial end time from preferences,
            // else '0'.
            if(feedbackInfo.getCategory() == 1) {
                reqUrl = CommonData.REDUCTION_FEEDBACK_URL;
                jsonBuilder.put("vipType", BiManager.INSTANCE.getVipType());
                String vipEnd = "0";
                if(VipUtil.isVip(context,  false)){
                    vipEnd = VipUtil.getVipEndTime(context);
                } else if(VipUtil.isSuperVip(context,  false)) {
                    vipEnd = VipUtil.getSuperVipEndTime(context);
                } else if(PU.isFreeTrial(context) ) {
                    long endTime = SpM.getLong(context, "alipay", "free_one_trial_endTime", 0L);
                    vipEnd = String.valueOf(endTime);
                }
                jsonBuilder.put("vipEnd", vipEnd);
                // The time is set before saving, so the stored entry carries it.
                feedbackInfo.setTime(PU.formatDate(System.currentTimeMillis()));
                // Only the first send has no feedbackId yet, so the entry goes to the front of the
                // saved list once. The resend after uploads already has the id and skips this.
                if(TextUtils.isEmpty(feedbackInfo.getFeedbackId())) {
                    FeedbackUtil feedbackUtil = FeedbackUtil.INSTANCE;
                    List<FeedbackInfo> feedbackList = feedbackUtil.getFeedbackList(context);
                    feedbackList.add(0, feedbackInfo);
                    feedbackUtil.saveFeedbackList(context, feedbackList);
                }
            }
            JSONObject json = jsonBuilder.getJson();
            LogUtil.debug("FeedBackNetUtil", "sendFeedback: " + json);
            String encodeJsonString = AES.encrypt(json.toString());
            LogUtil.debug("FeedBackNetUtil", "sendFeedback: " + encodeJsonString);
            String result = HttpUtil.post(reqUrl, encodeJsonString, 15000, 15000);
            LogUtil.debug("FeedBackNetUtil", "sendFeedback: result = " + result);
            ApiResponse<FeedbackResult> responseData = new Gson().fromJson(result, new TypeToken<ApiResponse<FeedbackResult>>() {
            }.getType());
            // Gson returns null for a null or empty result, and that case is logged as an error.
            if (responseData == null) {
                LogUtil.debug("FeedBackNetUtil", "sendFeedback error");
            } else {
                LogUtil.debug("FeedBackNetUtil", "sendFeedback responseData:" + responseData);
                // The id is stored only for code 1 with a non-empty feedbackId; prepareAndSend
                // relies on it to start the picture upload.
                if (responseData.code != 1 || responseData.data == null || TextUtils.isEmpty(responseData.data.feedbackId)) {
                    LogUtil.debug("FeedBackNetUtil", "sendFeedback error");
                } else {
                    feedbackInfo.setFeedbackId(responseData.data.feedbackId);
                }
            }
        } catch (Exception e) {
            LogUtil.debug("FeedBackNetUtil", "sendFeedback e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * Moves uploadPics off the calling thread; here that thread is the token request's success
     * callback.
     */
    public void uploadPicsAsync(Context context, UploadTokenInfo imageUploadToken, FeedbackInfo feedbackInfo) {
        ThreadUtil.runInBackground(()->uploadPics(feedbackInfo, imageUploadToken, context));
    }
}
