/*
 * Turns an ad-platform type number into a ready factory object, found by reflection and loaded
 * from a dynamic jar when its class is not yet reachable. initAdFactory first looks for a matching
 * entry in the list from FactoryData and otherwise falls back to a fixed switch of jar name and
 * factory class. It then loads the class, possibly through InitialData, and runs checks for
 * particular jars. Next it may reload the jar, calls the class's static getInstance, and applies
 * the platform id, SDK setup and the personalization setting. Types 52, 61 and 62 first build the
 * type 17 factory by a recursive call. The static tables pair jar names with factory classes and
 * asset files, and Reflecting.mClassLoader is shared state that is set on first use.
 */
package com.galtenor.kxqp.avds;

import com.android.app.content.avds.FactoryData;

import com.android.app.content.avds.AvdsFactory;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.PackageChecker;
import com.mibelor.maid.core.FileUtils;
import com.mibelor.maid.core.PrivacyChecker;
import com.mibelor.maid.core.SdkLogger;
import com.bravorio.fsds.common.SpHelper;
import com.mibelor.maid.core.VipChecker;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.Reflecting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static members, so every value here is shared by all callers in the process.
 */
public class InitFactory {
    public static final String ADSP_NAME = "adSwitcher";
    public static final String ADTIMESP_NAME = "adSwitcherTime";
    public static final String JAR_KS = "ks";
    public static final String JAR_NAME_ADMOB = "admob";
    public static final String JAR_NAME_AL = "al";
    public static final String JAR_NAME_ALIPAY = "alipay";
    public static final String JAR_NAME_AV = "av";
    public static final String JAR_NAME_BAI_DU = "bd";
    public static final String JAR_NAME_BAI_DU_MAP = "baidumap";
    public static final String JAR_NAME_BASE = "baseJar";
    public static final String JAR_NAME_CBX = "cbx";
    public static final String JAR_NAME_CC = "cc";
    public static final String JAR_NAME_CLIB = "clib";
    public static final String JAR_NAME_FB = "fb";
    public static final String JAR_NAME_FLS = "cooperative";
    public static final String JAR_NAME_GDT = "gdt";
    public static final String JAR_NAME_GDTNEW = "gdtnew";
    public static final String JAR_NAME_GDT_COMPETE = "gdtsplashCompete";
    public static final String JAR_NAME_GDT_NEW2 = "gdtnew2";
    public static final String JAR_NAME_GDT_SPLASH = "gdtsplash";
    public static final String JAR_NAME_GDT_TEMPLET = "gdtTemplet";
    public static final String JAR_NAME_HT = "ht";
    public static final String JAR_NAME_IT = "it";
    public static final String JAR_NAME_JC = "jc";
    public static final String JAR_NAME_JD_PAY = "jdpay";
    public static final String JAR_NAME_JIAYIN = "jiayin";
    public static final String JAR_NAME_JRTT = "jrtt";
    public static final String JAR_NAME_JUHE = "juhe";
    public static final String JAR_NAME_KX = "kx";
    public static final String JAR_NAME_LM = "lm";
    public static final String JAR_NAME_LS = "ls";
    public static final String JAR_NAME_MEISHU = "meishu";
    public static final String JAR_NAME_MIMO = "mimo";
    public static final String JAR_NAME_MT = "mt";
    public static final String JAR_NAME_OAID = "oaid";
    public static final String JAR_NAME_OKHTTP3 = "okhttp3";
    public static final String JAR_NAME_OPPO_AD = "oppoAd";
    public static final String JAR_NAME_OPPO_OPERATE = "oppoOperate";
    public static final String JAR_NAME_PP = "pp";
    public static final String JAR_NAME_PUSH_GT = "pushgt";
    public static final String JAR_NAME_PUSH_HUAWEI = "pushhuawei";
    public static final String JAR_NAME_PUSH_JG = "pushjg";
    public static final String JAR_NAME_PUSH_MEIZU = "pushmeizu";
    public static final String JAR_NAME_PUSH_XIAOMI = "pushxiaomi";
    public static final String JAR_NAME_WX = "wx";
    public static final String JAR_NAME_XF = "xf";
    public static final String JAR_NAME_XIAOMAN = "xiaoMan";
    public static final String JAR_NAME_YC = "yc";
    public static final String JAR_NAME_YINLIAN = "yinLianPay";
    public static final String JAR_NAME_YZ = "yz";
    public static final String JAR_NAME_ZH = "zh";
    public static final String JAR_NAME_ZM = "zm";
    public static final String JRTT_NEW_NAME = "jrttnew";
    public static final String KEY_BANNER_NAME = "bl";
    public static final String KEY_BANNER_SHOW_CONTROL = "bsc16022";
    public static final String KEY_BANNER_SHOW_STATUS = "sp_banner_show_status";
    public static final String KEY_BAN_SC_TIME = "scti";
    public static final String KEY_BDCC = "bdallice";
    public static final String KEY_BID = "bid";
    public static final String KEY_B_TOTAL = "b_total";
    public static final String KEY_CH = "ch";
    public static final String KEY_CH_LASTTYPE = "lasttype";
    public static final String KEY_CH_NAME = "cl";
    public static final String KEY_CH_TOTAL = "ch_total";
    public static final String KEY_CODE_TIME = "codetime";
    public static final String KEY_CON = "con";
    public static final String KEY_FAILE_COUNT = "failedcount";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_HOT_TIME = "hottime";
    public static final String KEY_ICON_NAME = "ic";
    public static final String KEY_LASTTIME = "lasttime";
    public static final String KEY_POS = "pos";
    public static final String KEY_REWARD = "reward_";
    public static final String KEY_REWARD_SETTING = "lookActivity";
    public static final String KEY_SPLASH_MININTER_TIME = "minInterTime";
    public static final String KEY_SPLASH_NAME = "sl";
    public static final String KEY_SPLASH_START_TIME = "splashStartMinute";
    public static final String KEY_SPLASH_TAG = "sp";
    public static final String KEY_SP_TOTAL = "sp_total";
    public static final String KEY_SUB_CON = "subcon";
    public static final String KEY_TIME = "time";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TRYLUCKY_NAME = "trylucky";
    /**
     * Rows of {jar name, factory class name}, set in the static block below.
     */
    public static final String[][] FACTORY_NAMES;
    /**
     * Rows of {jar name, flag}, where the flag is stored as the text "true" or "false" made by
     * String.valueOf.
     */
    public static final String[][] DYNAMIC_JARS;
    /**
     * Rows of {jar name, asset path}, read by getSdkAssetFileName, which matches column 0 and
     * returns column 1.
     */
    public static final String[][] JAR_ASSETS_NAMES;
    public static final String[] JAR_NAMES;
    private static final String TAG = "InitFactory";
    /**
     * Starts as an empty list in the static block. initAdFactory declares a local variable with
     * the same name, so inside that method the name refers to the list returned by FactoryData,
     * not to this field.
     */
    private static ArrayList<HashMap<String, String>> factoryData;
    /**
     * These counters start at 1, and failedMaxCount starts at 2, all set in the static block.
     */
    public static int sp_total;
    public static int sp_app_total;
    public static int b_total;
    public static int ch_total;
    public static int failedMaxCount;
    /**
     * These keys are not final; they get their values in the static block and can be reassigned by
     * other code.
     */
    public static String KEY_SP_APP_TOTAL;
    public static String KEY_SPLASH_APP_NAME;
    public static String KEY_SPLASH_APP_NAME_3;
    private static final boolean DEBUG = false;

    /**
     * Reads the installed version of the "gdtnew" jar and accepts it only from 63 up, so 62 gives
     * false and 63 gives true.
     */
    private static boolean canUseNewJar(Context context) {
        int version = PackageChecker.getJarVersion(context, JAR_NAME_GDTNEW);
        SdkLogger.debug(TAG, "canUseNewJar: " + version);
        return version >= 63;
    }

    /**
     * Only 1 and 3 map to their decimal text. Any other value, such as 0, 2 or a negative, gives
     * null, so callers must handle a null result.
     */
    public static String convertBid(int bid) {
        switch (bid) {
            case 1:
                return "1";
            case 3:
                return "3";
            default:
                return null;
        }
    }

    /**
     * Removes two files, each only if it exists: a dex jar under a subfolder of the app data
     * directory, and a native library under the files directory. Any exception is printed and
     * swallowed, so the type 1 branch of initAdFactory always carries on to load its factory.
     */
    private static void deleteBaiduDynamicFile(Context context) {
        try {
            String bdDexFilePath = context.getApplicationInfo().dataDir + File.separator + "app_baidu_ad_sdk" + File.separator + "security_sdk_dex.jar";
            File bdDexFile = new File(bdDexFilePath);
            String bdSoFilePath = context.getFilesDir() + File.separator + "com.sofire.zlu" + File.separator + "libzlusec3428.so";
            File bdSoFile = new File(bdSoFilePath);
            SdkLogger.debug(TAG, "deleteBaiduDynamicFile: filePath = " + bdDexFilePath + ", exits = " + bdDexFile.exists() + ", " + bdSoFilePath + ", " + bdSoFile.exists());
            if (bdDexFile.exists()) {
                FileUtils.deleteFile(bdDexFile);
            }

            if (bdSoFile.exists()) {
                FileUtils.deleteFile(bdSoFile);
            }

            // Logs the existence flags again after deletion, so both should read false when the
            // deletes worked.
            SdkLogger.debug(TAG, "deleteBaiduDynamicFile: bdDexFile = " + bdDexFile.exists() + ", " + bdSoFile.exists());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a prepared factory for the given platform type, or null. Null comes back when the
     * VIP gate fails, when no class name is resolved, when the class cannot be loaded, when a
     * compatibility check fails, when getInstance yields nothing, or when the personalization rule
     * rejects the factory.
     */
    public static AvdsFactory initAdFactory(Context context, int type) {
        SdkLogger.debug(TAG, "getFactoryByType:_" + type + ", " + context);
        boolean curVip = VipChecker.isVip(context);
        boolean dueVip = VipChecker.isInDueFreePay(context);
        SdkLogger.debug(TAG, "getFactoryByType: vip = " + curVip + ", " + dueVip);
        // A user who is not VIP but is inside the due free-pay period gets no factory at all. VIP
        // users, and users outside that period, go on to the lookup.
        if (!curVip && dueVip) {
            SdkLogger.debug(TAG, "getFactoryByType: .......checkIsFirstEnterInDueFreePay");
            return null;
        } else {
            boolean findInData = false;
            String factoryClassName = "";
            // The application class loader is set only when none is stored yet, so that
            // Reflecting.getClass has a loader. A loader set earlier elsewhere is kept.
            if (Reflecting.mClassLoader == null) {
                Reflecting.mClassLoader = context.getApplicationContext().getClassLoader();
            }

            String jarName = null;
            // Configuration entries take priority over the switch below. Each map's "con" value is
            // compared with the decimal text of type, so type 17 matches "17" but not "017". The
            // first match supplies the jar name from "jn" and the class from "jf".
            ArrayList<HashMap<String, String>> factoryData = FactoryData.getFactoryData(false, context);

            int i;
            HashMap hashMap;
            for (i = 0; i < factoryData.size(); ++i) {
                hashMap = factoryData.get(i);
                if (Integer.valueOf(type).toString().equals(hashMap.get("con"))) {
                    jarName = (String) hashMap.get("jn");
                    factoryClassName = (String) hashMap.get("jf");
                    findInData = true;
                    break;
                }
            }

            // The fixed mapping below is used only when the configuration list had no entry for
            // this type.
            if (!findInData) {
                SdkLogger.debug(TAG, "type:_" + type);
                switch (type) {
                    case 1:
                        jarName = "bd";
                        factoryClassName = "com.galtenor.kxqp.avds.baidu.BdFactory";
                        // Type 1 sets up PackageChecker and deletes its earlier dynamic files
                        // before its jar is loaded further down.
                        PackageChecker.getInstance().init(context);
                        deleteBaiduDynamicFile(context);
                        break;
                    case 2:
                        // Types 2 and 7 set only a jar name and leave the class name empty, so the
                        // class-name check below makes the method return null for them.
                        jarName = "wdj";
                        break;
                    // These listed types, and any unlisted type, leave jarName null and the class
                    // name empty, so they end in null.
                    case 3:
                    case 13:
                    case 14:
                    case 30:
                    case 34:
                    case 51:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 60:
                    default:
                        break;
                    case 4:
                        jarName = "zh";
                        factoryClassName = "com.galtenor.kxqp.avds.zhanghong.ZhFactory";
                        SdkLogger.debug(TAG, "type:_zh" + type);
                        break;
                    case 5:
                        jarName = "jc";
                        factoryClassName = "com.galtenor.kxqp.avds.jicheng.JcFactory";
                        SdkLogger.debug(TAG, "type:_jc" + type);
                        break;
                    case 6:
                        jarName = "al";
                        factoryClassName = "com.galtenor.kxqp.avds.alimama.AliFactory";
                        break;
                    case 7:
                        jarName = "loadJdJar";
                        break;
                    case 8:
                        jarName = "fb";
                        factoryClassName = "com.galtenor.kxqp.avds.facebook.FbFactory";
                        break;
                    case 9:
                        jarName = "admob";
                        factoryClassName = "com.galtenor.kxqp.avds.admob.AdmobFactory";
                        break;
                    case 10:
                        jarName = "gdt";
                        factoryClassName = "com.galtenor.kxqp.avds.guangdiantong.GdtFactory";
                        break;
                    case 11:
                        jarName = "cc";
                        factoryClassName = "com.galtenor.kxqp.avds.commercial_cash.CcFactory";
                        break;
                    case 12:
                        jarName = "mt";
                        factoryClassName = "com.galtenor.kxqp.avds.meitu.MtFactory";
                        break;
                    case 15:
                    case 16:
                        jarName = "jrtt";
                        factoryClassName = "com.galtenor.kxqp.avds.jinritoutiao.JrttFactory";
                        break;
                    case 17:
                        jarName = "gdtnew";
                        factoryClassName = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
                        break;
                    case 18:
                        jarName = "xf";
                        factoryClassName = "com.galtenor.kxqp.avds.xunfei.XfFactory";
                        break;
                    case 19:
                        jarName = "pp";
                        factoryClassName = "com.galtenor.kxqp.avds.pphelper.PpFactory";
                        break;
                    case 20:
                        jarName = "yc";
                        factoryClassName = "com.galtenor.kxqp.avds.yincheng.YcFactory";
                        break;
                    case 21:
                        jarName = "kx";
                        factoryClassName = "com.galtenor.kxqp.avds.kuxian.KxFactory";
                        break;
                    case 22:
                        jarName = "it";
                        factoryClassName = "com.galtenor.kxqp.avds.imageter.ItFactory";
                        break;
                    case 23:
                        jarName = "yz";
                        factoryClassName = "com.galtenor.kxqp.avds.youzi.YzFactory";
                        break;
                    case 24:
                        jarName = "ls";
                        factoryClassName = "com.galtenor.kxqp.avds.lianshang.LsFactory";
                        break;
                    case 25:
                        jarName = "ht";
                        factoryClassName = "com.galtenor.kxqp.avds.hongtu.HtFactory";
                        break;
                    case 26:
                        jarName = "lm";
                        factoryClassName = "com.galtenor.kxqp.avds.luomi.LmFactory";
                        break;
                    case 27:
                        jarName = "av";
                        factoryClassName = "com.galtenor.kxqp.avds.adview.AvFactory";
                        break;
                    case 28:
                        jarName = "zm";
                        factoryClassName = "com.galtenor.kxqp.avds.zhuomeng.ZmFactory";
                        break;
                    case 29:
                        jarName = "gdtnew";
                        factoryClassName = "com.galtenor.kxqp.avds.guangdiantongsplash_new.GdtSplashFactory";
                        break;
                    case 31:
                        jarName = "jrttnew";
                        factoryClassName = "com.android.app.content.avds.jrttnew.JrttNewFactory";
                        break;
                    case 32:
                        jarName = "gdtnew";
                        factoryClassName = "com.galtenor.kxqp.avds.gdtcompetesplash_new.GdtSplashCompeteFactory";
                        break;
                    case 33:
                        jarName = "gdtnew";
                        factoryClassName = "com.galtenor.kxqp.avds.gdttempletnativead_new.GdtnewFactory";
                        break;
                    case 35:
                        jarName = "oppoAd";
                        factoryClassName = "com.galtenor.kxqp.avds.oppoAd.OppoAdFactory";
                        // the oppo factory needs the base jar to be loaded first
                        Class baseJarCheckClass = Reflecting.getClass("com.galtenor.kxqp.common.BaseJarCheckUtil");
                        // The base jar is loaded only when its check class cannot be resolved yet,
                        // so repeated calls for type 35 do not load it again.
                        if (baseJarCheckClass == null) {
                            InitialData.getInstance(context).loadDynamicJar("baseJar", "com.galtenor.kxqp.common.BaseJarCheckUtil");
                        }
                        break;
                    case 36:
                        jarName = "gdtnew";
                        factoryClassName = "com.galtenor.kxqp.avds.guangdiantong2_new.GdtnewFactory";
                        break;
                    // Twelve types, 37 to 47 plus 49, share one class. Type 48 is handled
                    // separately and goes to the "ks" jar.
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 49:
                        jarName = "jrttnew";
                        factoryClassName = "com.android.app.content.avds.jrttnew.JrttNewFactory37";
                        break;
                    case 48:
                        jarName = "ks";
                        factoryClassName = "com.galtenor.kxqp.avds.ks.KsFactory";
                        break;
                    case 50:
                        jarName = "mimo";
                        factoryClassName = "com.galtenor.kxqp.avds.mimo.MimoAvdFactory";
                        break;
                    case 52:
                        // only usable when the gdtnew factory (type 17) is available
                        jarName = "juhe";
                        // The recursive call runs the full path for type 17, including the VIP
                        // gate, jar loading and SDK setup. If it returns null, the class name
                        // stays empty and this call also ends in null.
                        AvdsFactory juheFactory = initAdFactory(context, 17);
                        SdkLogger.debug(TAG, "getFactoryByType:JUHE factoryByType = " + juheFactory);
                        if (juheFactory != null) {
                            factoryClassName = "com.galtenor.kxqp.avds.juhe.JuheFactory";
                        }
                        break;
                    case 53:
                        jarName = "gdtnew";
                        factoryClassName = "com.galtenor.kxqp.avds.gdtnewplatform.GdtnewPlatFormFactory";
                        break;
                    case 59:
                        jarName = "meishu";
                        factoryClassName = "com.galtenor.kxqp.meishu.MeishuFactory";
                        break;
                    case 61:
                        jarName = "jiayin";
                        // Same dependency rule as type 52: the "jiayin" class is chosen only when
                        // the type 17 factory can be built.
                        AvdsFactory jiayinFactory = initAdFactory(context, 17);
                        SdkLogger.debug(TAG, "getFactoryByType:JIAYIN factoryByType = " + jiayinFactory);
                        if (jiayinFactory != null) {
                            factoryClassName = "com.galtenor.kxqp.jiayin.JiayinFactory";
                        }
                        break;
                    case 62:
                        jarName = "cbx";
                        // Same dependency rule for "cbx". This is the last case, so control leaves
                        // the switch without a break.
                        AvdsFactory cbxFactory = initAdFactory(context, 17);
                        SdkLogger.debug(TAG, "getFactoryByType:CBX factoryByType = " + cbxFactory);
                        if (cbxFactory != null) {
                            factoryClassName = "com.galtenor.kxqp.avds.cbx.CBXFactory";
                        }
                }
            }

            // Besides null and empty, the literal text "null" is also rejected as a class name,
            // and in each of these cases the method returns null without loading anything.
            if (factoryClassName != null && !"null".equals(factoryClassName) && !"".equals(factoryClassName)) {
                Class aClass = Reflecting.getClass(factoryClassName);
                SdkLogger.debug(TAG, "getFactoryByType: aClass = " + aClass);

                Class jrttCompatibleClass;
                Class QaAdClass;
                Class jdCompatibleClass;
                String sdkVersion;

                SdkLogger.debug(TAG, "getFactoryByType: jarName = " + jarName + ", aClass = " + aClass);
                // The jar is loaded only when the class is not reachable yet, and only when a jar
                // name is known. The lookup is then tried a second time, which may still give
                // null.
                if (aClass == null) {
                    if (!TextUtils.isEmpty(jarName)) {
                        InitialData.getInstance(context).loadDynamicJar(jarName, factoryClassName);
                    }

                    aClass = Reflecting.getClass(factoryClassName);
                }

                SdkLogger.debug(TAG, "getFactoryByType: " + jarName + ", " + factoryClassName + ", " + aClass);
                // The "jrttnew" factory is rejected unless a particular SDK class from that jar
                // can also be resolved, even when the factory class itself was found.
                if ("jrttnew".equals(jarName) && aClass != null) {
                    jrttCompatibleClass = Reflecting.getClass("com.bytedance.sdk.openadsdk.dislike.ui.TTDislikeCommentLayout");
                    SdkLogger.debug(TAG, "getFactoryByType: TTDislikeCommentLayout = " + jrttCompatibleClass);
                    if (jrttCompatibleClass == null) {
                        Log.e(TAG, "getFactoryByType: TTDislikeWebViewActivity is null");
                        return null;
                    }
                }

                // The "cbx" factory likewise needs its SDK entry class to be resolvable, or the
                // method returns null.
                if ("cbx".equals(jarName) && aClass != null) {
                    QaAdClass = Reflecting.getClass("com.qamob.api.comm.QaAdSdk");
                    SdkLogger.debug(TAG, "getFactoryByType: QaAdSdk = " + QaAdClass);
                    if (QaAdClass == null) {
                        Log.e(TAG, "getFactoryByType: QaAdSdk is null");
                        return null;
                    }
                }

                // For "juhe", the request class must be present, and its static getSdkVersion must
                // return exactly the text in src. A different version, or a null result, makes the
                // method return null, because TextUtils.equals is false when only one side is
                // null.
                if ("juhe".equals(jarName) && aClass != null) {
                    jdCompatibleClass = Reflecting.getClass("com.common.util.sdk.client.AdRequest");
                    Log.d(TAG, "getFactoryByType: AdRequest = " + jdCompatibleClass);
                    if (jdCompatibleClass == null) {
                        Log.e(TAG, "getFactoryByType: AdRequest is null");
                        return null;
                    }

                    String src = "2800015";
                    sdkVersion = (String) Reflecting.invokeMethod(new Class[0], new Object[0], "getSdkVersion", jdCompatibleClass);
                    Log.d(TAG, "getFactoryByType: sdkVersion=" + sdkVersion);
                    if (!TextUtils.equals(sdkVersion, src)) {
                        return null;
                    }
                }
                // The reload decision is read before the null check on aClass, with jarName as
                // resolved above, which may be null for configuration or switch cases.
                boolean approveVersion = InitialData.needReloadJar(context, jarName);
                if (aClass == null) {
                    return null;
                } else {
                    if (approveVersion) {
                        // After the reload, the jar's asset is opened only so its stream can be
                        // logged. Both catch blocks mean a missing asset, or a jar with no row in
                        // JAR_ASSETS_NAMES, never stops the factory from being built.
                        InitialData.getInstance(context).reloadDynamicJar(context, jarName, factoryClassName, null);

                        String assertsName = getSdkAssetFileName(jarName);

                        try {
                            InputStream os = context.getApplicationContext().getAssets().open(assertsName);
                            SdkLogger.debug(TAG, "getFactoryByType: open = " + os + ", " + jarName + ", " + assertsName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    AvdsFactory adsFactory = null;
                    // these types use a factory that is created per type
                    if (type >= 37 && type <= 49 && type != 48) {
                        adsFactory = (AvdsFactory) Reflecting.invokeMethod(new Class[]{Context.class, Integer.TYPE}, new Object[]{context, type}, "getInstance", aClass);
                    }

                    if (adsFactory == null) {
                        adsFactory = (AvdsFactory) Reflecting.invokeMethod(new Class[]{Context.class}, new Object[]{context}, "getInstance", aClass);
                    }

                    boolean limitPersonalAds;
                    // The order is platform id, then SDK setup, then personalization.
                    // setPersonalStatus receives the stored setting and returns whether the
                    // factory can limit personalized ads.
                    if (adsFactory != null) {
                        adsFactory.setAdPlatId(type);
                        adsFactory.initSdk(context);
                        // The setting counts as on when it was never stored.
                        boolean status = SpHelper.getBoolean(context, "app_info", "privacy_setting_status", true);
                        limitPersonalAds = adsFactory.setPersonalStatus(status);
                        int adVer = DualaidApkInfoUser.getFirstApkVersion(context);

                        int diffVer;
                        // The cut-off for the first installed version is 820 normally and 824 for
                        // special versions or channels. For example, with the setting off, a
                        // factory that cannot limit ads and a first version of 821, the normal
                        // build returns null because 821 >= 820. A special build keeps the factory
                        // because 821 < 824.
                        if (!PrivacyChecker.isSpecialVersion() && !PrivacyChecker.isSpecialChannel()) {
                            diffVer = 820;
                        } else {
                            diffVer = 824;
                        }

                        SdkLogger.debug(TAG, "getFactoryByType: limitPersonalAds = " + limitPersonalAds + ", type = " + type + ", adsFactory = " + adsFactory + ", status = " + status + ", first = " + adVer + ", diffVer = " + diffVer);
                        // personalized ads switched off and the factory cannot limit them
                        if (!status && !limitPersonalAds && adVer >= diffVer) {
                            SdkLogger.debug(TAG, "getFactoryByType: personal switch is closed " + type);
                            return null;
                        }
                    }

                    // The log line below covers the case where adsFactory is null; that null is
                    // then returned as the result.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getFactoryByType: adsFactory = ").append(adsFactory);
                    String info;
                    if (adsFactory != null) {
                        info = ", adPlat = " + adsFactory.getAdPlatId();
                    } else {
                        info = "";
                    }

                    SdkLogger.debug(TAG, stringBuilder.append(info).append(", type = ").append(type).append(", ").append(jarName).toString());
                    return adsFactory;
                }
            } else {
                return null;
            }
        }

    }

    /**
     * Builds an indexed key by joining name and index with an underscore. For example,
     * getPref("sl", 3) gives "sl_3", the same text as KEY_SPLASH_APP_NAME_3.
     */
    public static String getPref(String name, int index) {
        return name + "_" + index;
    }

    /**
     * Scans JAR_ASSETS_NAMES in order and returns the asset path of the first row whose jar name
     * matches. For example, "gdtnew" gives "gdt_plugin/gdtadv2.jar", while "ks", or a null name,
     * finds no row and gives null.
     */
    public static String getSdkAssetFileName(String sdkName) {
        String pivot = null;
        String[][] jarAssetsName = JAR_ASSETS_NAMES;
        int length = jarAssetsName.length;

        for (int index = 0; index < length; ++index) {
            String[] sdkPivot = jarAssetsName[index];
            if (TextUtils.equals(sdkName, sdkPivot[0])) {
                pivot = sdkPivot[1];
                break;
            }
        }

        return pivot;
    }

    static {
        // The static block gives the counters, keys and lookup tables their starting values once,
        // when the class is first initialized.
        failedMaxCount = 2;
        JAR_NAMES = new String[]{"bd", "zh", "jc", "al", "gdt", "cc", "fb", "admob", "mt", "jrtt", "gdtnew", "xf", "pp", "clib", "yc", "kx", "it", "yz", "ls", "ht", "lm", "av", "baidumap", "zm", "alipay", "gdtsplash", "gdtsplashCompete", "gdtTemplet", "gdtnew2", "yinLianPay"};
        // Flags here are stored as text, so code that reads them must compare against "true" or
        // "false", not against boolean values.
        DYNAMIC_JARS = new String[][]{{"bd", String.valueOf(true)}, {"gdtnew", String.valueOf(true)}, {"jrttnew", String.valueOf(true)}, {"cbx", String.valueOf(true)}, {"juhe", String.valueOf(false)}, {"meishu", String.valueOf(false)}, {"xiaoMan", String.valueOf(false)}, {"jiayin", String.valueOf(true)}};
        FACTORY_NAMES = new String[][]{{"bd", "com.galtenor.kxqp.avds.baidu.BdFactory"}, {"gdtnew", "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory"}, {"jrttnew", "com.android.app.content.avds.jrttnew.JrttNewFactory"}, {"cbx", "com.galtenor.kxqp.avds.cbx.CBXFactory"}, {"juhe", "com.galtenor.kxqp.avds.juhe.JuheFactory"}};
        b_total = 1;
        sp_total = 1;
        ch_total = 1;
        factoryData = new ArrayList();
        sp_app_total = 1;
        KEY_SP_APP_TOTAL = "sp_app_total";
        KEY_SPLASH_APP_NAME = "al";
        KEY_SPLASH_APP_NAME_3 = "sl_3";
        // Only six jars have an asset row. Every other jar name makes getSdkAssetFileName return
        // null.
        JAR_ASSETS_NAMES = new String[][]{{"bd", "bdxadsdk.jar"}, {"gdtnew", "gdt_plugin/gdtadv2.jar"}, {"jrttnew", "tt_mime_type.pro"}, {"cbx", "qa_cfg"}, {"yinLianPay", "data.bin"}, {"oaid", "zlsioh.dat"}};
    }
}
