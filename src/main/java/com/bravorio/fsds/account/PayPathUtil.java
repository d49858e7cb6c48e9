/*
 * Records which in-app entry led the user to payment and reports the result for that entry.
 * Callers store an entry id with setPayPath, plus an optional index with setPayIndex, in one SpM
 * preferences file before payment. attach is called when the pay page opens and passes that id,
 * with device and A/B data, to PayHandleUtil as pass-back parameters. Every read goes back to
 * storage, so the stored id, not the fields on the instance, is the shared state. statOperation
 * reads the stored id, clears it and posts a BiEventBuilder event chosen by the id, which makes
 * each stored entry reportable only once.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.util.TouTiaoApiUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import app.config.GlobalConfig;

import device.DeviceInfo;

import abtest.AbTestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPathUtil {

    public static final String TAG = "PayPathUtil";
    public static PayPathUtil instance;

    /**
     * Every SpM call here uses this one file; the PAY_PATH key holds the entry id and the
     * pay_index_ key holds the index that cases 1 and 2 of statOperation report.
     */
    private static final String KEY_PAY_PATH_SP_FILE_NAME = "pay_path_sp_file";
    private static final String KEY_PAY_PATH_SP_NAME = "PAY_PATH";
    private static final String KEY_PAY_INDEX_SP_NAME = "pay_index_";

    private static final int PAY_INDEX_DEFAULT = 0;
    private static final int PAY_PATH_DEFAULT = 0;

    public int payIndex = PAY_INDEX_DEFAULT;
    public int payPath = PAY_PATH_DEFAULT;

    private PayPathUtil() {
    }

    /**
     * The lock is taken only while instance is still null, and the second null check inside it
     * stops two racing threads from each creating an instance.
     */
    public static PayPathUtil getInstance() {
        if (instance == null) {
            synchronized (PayPathUtil.class) {
                if (instance == null) {
                    instance = new PayPathUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only statOperation's case 2 calls this after reporting, so an index set for another entry
     * stays stored until it is overwritten.
     */
    public void clearPayIndex(Context context) {
        SpM.remove(context, KEY_PAY_PATH_SP_FILE_NAME, KEY_PAY_INDEX_SP_NAME);
    }

    public void clearPayPath(Context context) {
        Log.d(TAG, "clearPayPath: ");
        SpM.remove(context, KEY_PAY_PATH_SP_FILE_NAME, KEY_PAY_PATH_SP_NAME);
    }

    /**
     * Reports a ticket action as type 69000, with the stored entry id as index and its display
     * name as description; opType 1 uses slot 1 and opType 2 uses slot 2.
     */
    public void statForTicket(Context context, int opType) {
        PayPathUtil payPathUtil = PayPathUtil.getInstance();
        int pathId = payPathUtil.getPathId(context);
        String pathName = getPathName(context);
        Log.d(TAG, "doStatisticForMyTicket: " + pathId + ", " + pathName + ", inputType=" + opType);
        // Any opType other than 1 or 2 posts nothing, though the id and name are still read and
        // logged.
        if (opType == 1) {
            BiEventBuilder.getInstance().builder()
                .setDescription(pathName)
                .setType(69000)
                .setIndex(pathId)
                .useSlot1()
                .post(context);
        } else if (opType == 2) {
            BiEventBuilder.getInstance().builder()
                .setDescription(pathName)
                .setType(69000)
                .setIndex(pathId)
                .useSlot2()
                .post(context);
        }
    }

    /** A payment succeeded: reports it for the entry it came from and clears that entry. */
    public void onPaySuccess(Context context) {
        statOperation(context, true);
    }

    @Deprecated
    public void statOperation(Context context, boolean isSuccess) {
        // The id must be read before clearPayPath on the next line, because after the clear
        // getPathId returns 0 and the switch below would post nothing.
        PayPathUtil payPathUtil = PayPathUtil.getInstance();
        int pathId = payPathUtil.getPathId(context);
        // The path is cleared for every id, including unhandled ones, so a second call for the
        // same payment finds 0 and stays silent.
        clearPayPath(context);
        Log.d(TAG, "doStatisticOpreation: " + pathId);
        // Success is sent as event type 1 and failure as type 2.
        int eventType = isSuccess ? 1 : 2;
        switch (pathId) {
            // Example: stored id 1 with stored index 5 and a success posts flow 108, type 1, index
            // 5, slot 4, and leaves the index stored.
            case 1:
                BiEventBuilder.getInstance().builder()
                    .setFlowId(108)
                    .setType(eventType)
                    .setIndex(getPayIndex(context))
                    .useSlot4()
                    .submit(context);
                break;
            case 2:
                BiEventBuilder.getInstance().builder()
                        .setFlowId(108)
                        .setType(eventType)
                        .setIndex(getPayIndex(context))
                        .useSlot3()
                        .submit(context);
                // Case 2 reports the stored index and then clears it, so its next payment reports
                // the default 0 unless setPayIndex runs again.
                clearPayIndex(context);
                break;
            // Ids 3 to 7 post flow 108 with no index, in slots 1, 2, 5, 6 and 7.
            case 3:
                BiEventBuilder.getInstance().builder()
                    .setFlowId(108)
                    .setType(eventType)
                    .useSlot1()
                    .submit(context);
                break;
            case 4:
                //在任一位置(最近使用或更多)的隐私空间
                BiEventBuilder.getInstance().builder()
                    .setFlowId(108)
                    .setType(eventType)
                    .useSlot2()
                    .submit(context);
                break;
            case 5:
                //主界面人像
                BiEventBuilder.getInstance().builder()
                    .setFlowId(108)
                    .setType(eventType)
                    .useSlot5()
                    .submit(context);
                break;
            case 6:
                //主界面vip人像
                Log.d(TAG, "doStatisticOpreation: banner remove ad");
                BiEventBuilder.getInstance().builder()
                    .setFlowId(108)
                    .setType(eventType)
                    .useSlot6()
                    .submit(context);
                break;
            case 7:
                //banner去广告
                Log.d(TAG, "doStatisticOpreation: stream remove ad");
                BiEventBuilder.getInstance().builder()
                    .setFlowId(108)
                    .setType(eventType)
                    .useSlot7()
                    .submit(context);
                break;
            case 8:
                //资讯流去广告
                BiEventBuilder.getInstance().builder()
                        .setFlowId(176)
                        .setType(eventType)
                        .useSlot1()
                        .submit(context);
                break;
            case 9:
                //主界面顶部钻石
                BiEventBuilder.getInstance().builder()
                        .setFlowId(176)
                        .setType(eventType)
                        .useSlot2()
                        .submit(context);
                break;
            case 10:
                //过期后弹窗
                BiEventBuilder.getInstance().builder()
                        .setFlowId(176)
                        .setType(eventType)
                        .useSlot3()
                        .submit(context);
                break;
            case 11:
                //过期前弹窗
                BiEventBuilder.getInstance().builder()
                        .setFlowId(176)
                        .setType(eventType)
                        .useSlot4()
                        .submit(context);
                break;
            case 12:
                //优惠券到期提醒
                BiEventBuilder.getInstance().builder()
                        .setFlowId(176)
                        .setType(eventType)
                        .useSlot5()
                        .submit(context);
                break;
            case 13:
                //添加列表界面点击添加多开应用
                BiEventBuilder.getInstance().builder()
                        .setFlowId(176)
                        .setType(eventType)
                        .useSlot6()
                        .submit(context);
                break;
            case 14:
                //活动banner点击过来的
                BiEventBuilder.getInstance().builder()
                        .setFlowId(176)
                        .setType(eventType)
                        .useSlot7()
                        .submit(context);
                break;
            case 15:
                // Id 15 posts only on success, as type 65000 with index 14 in slot 1; a failure
                // for id 15 posts nothing.
                if (isSuccess) {
                    BiEventBuilder.getInstance().builder()
                            .setDescription("活动banner点击过来的")
                            .setType(65000)
                            .setIndex(14)
                            .useSlot1()
                            .submit(context);
                }
                break;
            // Id 0, meaning nothing stored, and ids 16 to 30, which getPathName still names, post
            // no event; only the clear above takes effect for them.
            default:
                break;
        }
    }

    /**
     * Maps the stored entry id to a readable label for logs and event descriptions.
     */
    public String getPathName(Context context) {
        String result = null;
        int pathId = PayPathUtil.getInstance().getPathId(context);
        switch (pathId) {
            case 1:
                result = "通知栏";
                break;
            case 2:
                result = "消息中心";
                break;
            case 3:
                result = "活动位";
                break;
            case 4:
                result = "隐私空间";
                break;
            case 5:
                result = "主界面人像";
                break;
            case 6:
                result = "主界面VIP人像";
                break;
            case 7:
                result = "banner去广告";
                break;
            case 8:
                result = "信息流去广告";
                break;
            case 9:
                result = "主界面顶部钻石";
                break;
            case 10:
                result = "过期后弹窗";
                break;
            case 11:
                result = "过期前弹窗";
                break;
            case 12:
                result = "优惠券到期提醒";
                break;
            case 13:
                result = "添加列表界面点击添加多开应用";
                break;
            case 14:
                result = "活动banner点击过来的";
                break;
            case 15:
                result = "FFH APP跳转过来的";
                break;
            case 16:
                result = "过期后点击多开的APP弹窗";
                break;
            case 17:
                result = "更多高级设置中关闭双开资讯";
                break;
            case 18:
                result = "应用加锁增加至长按app的的功能入口,非vip统计";
                break;
            case 19:
                result = "新主界面的隐私空间,非vip";
                break;
            case 20:
                result = "BP1添加应用流程优化,展示vip权益弹窗的'限时购买'的展示及点击";
                break;
            case 21:
                result = "BM2 视频激励 ActionBar 点击'开通11元会员'";
                break;
            case 22:
                result = "BM2 视频激励 ActionBar 点击'开通8.8去广告'";
                break;
            case 23:
                result = "BM1BP1合并弹窗(限时购买 免费试用)";
                break;
            case 24:
                result = "BM1BP1合并弹窗(限时购买 看视频,送会员)";
                break;
            case 25:
                result = "BM1BP1合并弹窗(限时购买)";
                break;
            case 26:
                result = "快捷方式启动重复应用";
                break;
            case 27:
                result = "试用过期后触发付费弹窗";
                break;
            case 28:
                result = "添加应用列表会员权益显示";
                break;
            case 29:
                result = "优惠券界面入口";
                break;
            case 30:
                result = "齿轮页面限时购买按钮";
                break;
            // For id 0, meaning nothing stored, or any id above 30, the method returns null.
            default:
                break;
        }
        return result;
    }

    public int getPathId(Context context) {
        // Returns 0 when no entry has been stored or after clearPayPath, and the callers here
        // treat 0 as no entry.
        int pathId = SpM.getInt(context, KEY_PAY_PATH_SP_FILE_NAME, KEY_PAY_PATH_SP_NAME, 0);
        Log.d(TAG, "getPathId: " + pathId);
        return pathId;
    }

    public int getPayIndex(Context context) {
        int payIndex = SpM.getInt(context, KEY_PAY_PATH_SP_FILE_NAME, KEY_PAY_INDEX_SP_NAME, PAY_INDEX_DEFAULT);
        return payIndex;
    }

    /**
     * Overwrites any index still stored; nothing here bounds its range.
     */
    public void setPayIndex(Context context, int index) {
        SpM.putInt(context, KEY_PAY_PATH_SP_FILE_NAME, KEY_PAY_INDEX_SP_NAME, index);
    }

    /**
     * Must run before attach and before the payment result is reported, since both read this
     * stored value.
     */
    public void setPayPath(Context context, int path) {
        LogUtil.log(TAG, "setPayPath: " + path);
        SpM.putInt(context, KEY_PAY_PATH_SP_FILE_NAME, KEY_PAY_PATH_SP_NAME, path);
    }

    /**
     * The pay page opened: the pass-back parameters of its payments are built for the entry it
     * was opened from.
     */
    public static void attach(Context context) {
        // The id is logged first and then read again inside buildPassBackParams, both times from
        // storage.
        Log.d(TAG, "attach: pathId=" + getInstance().getPathId(context));
        buildPassBackParams(context);
    }

    /**
     * 支付透传参数
     */
    public static void buildPassBackParams(Context context) {
        // Builds two forms of the same pass-back data: an underscore-joined string and a JSON
        // object, both handed to PayHandleUtil.
        StringBuffer sBuffer = new StringBuffer();

        PayPathUtil payPathUtil = PayPathUtil.getInstance();
        int pathId = payPathUtil.getPathId(context);
        // The id is turned to text and passed through PayHandleUtil.convertDecimalTo62Hex; if that
        // returns null or empty, the literal "0" is used instead.
        String pathIdStr = PayHandleUtil.convertDecimalTo62Hex(pathId + "");
        if (TextUtils.isEmpty(pathIdStr)) {
            pathIdStr = PAY_PATH_DEFAULT + "";
        }
        String vipLevel = PayHandleUtil.convertDecimalTo62Hex(DeviceInfo.getVipLevel() + "");
        // Every "DEF_" in the A/B group is removed, so "DEF_B" becomes "B", while a group without
        // that prefix passes through unchanged.
        String ab = GlobalConfig.getAbGroup(context).replace("DEF_","");
        String did = DeviceInfo.getDeviceId();
        String model = DeviceInfo.getModel();
        // The OS field is always the fixed letter "i", whatever the device.
        String os = "i";
        String imei = TouTiaoApiUtil.getImei(context);
        String pushId = DeviceInfo.getPushId();
        String pkg = context.getPackageName();
        String separator = "_";
        // Joins nine fields with "_" in a fixed order: path, VIP level, A/B group, device id,
        // model, "i", IMEI, push id and package name. With path "3" and package "p", the string
        // starts "3_" and ends "_p".
        sBuffer.append(pathIdStr).append(separator)
            .append(vipLevel).append(separator)
            .append(ab).append(separator)
            .append(did).append(separator)
            .append(model).append(separator)
            .append(os).append(separator)
            .append(imei).append(separator)
            .append(pushId).append(separator)
            .append(pkg);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pathId", pathIdStr);
            jsonObject.put("ab", ab);
            jsonObject.put("pkg", pkg);
            // offlineSVIP is always 1 here.
            jsonObject.put("offlineSVIP", 1);
            // abtest_layer is added only when DiscountManager returns a result, so the JSON may
            // lack that key.
            AbTestResult abTestBean = DiscountManager.getDiscountBean(context);
            if (abTestBean != null) {
                jsonObject.put("abtest_layer", abTestBean.getLayer());
            }
            // A JSONException skips only this JSON setter; the underscore string below is still
            // set.
            PayHandleUtil.setPassBackParamJson(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PayHandleUtil.setPassBackParams(sBuffer.toString());
    }
}
