/*
 * Maps numeric payment-type codes to implementation classes and produces an instance through
 * reflection. getPayByType picks a class name and tag from PAY_CLASS_NAMES and asks ReflectLoader
 * for the class. If the class cannot be loaded yet, it has InitialData load a dynamic jar for that
 * tag and asks again. The instance comes from the class's static getInstance(Context), and the
 * remaining helpers only group type codes.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.util.AliPayHandler;
import com.galtenor.kxqp.util.ReflectLoader;

public class PayType {
    private static final String TAG = "PayType";
    public static final int ALI = 1; //支付宝支付
    public static final int WX = 2; //微信
    public static final int JD = 3; //京东支付
    public static final int OPPO = 4;//OPPO
    public static final int YINLIAN = 5;//银联
    public static final int ALI_YINLIAN = 6;//支付宝银联
    public static final int MINI_PROGRAM = 7;//微信小程序支付
    public static final int MINI_PROGRAM_2 = 14;//微信小程序支付
    public static final int MINI_PROGRAM_3 = 13; //微信小程序支付
    public static final int WX_H5 = 21; // 微信H5
    /**
     * Scene codes use a numbering separate from the pay types above: SCENE_WX_H5 is 6 while WX_H5
     * is 21.
     */
    public static final int SCENE_ALI = 1;
    public static final int SCENE_JD = 3;// 京东支付
    public static final int SCENE_WX_H5 = 6;// 微信H5支付

    /**
     * Indexed by pay-type code for codes 1 to 6. An empty entry means no class, and codes above 6
     * are never looked up here.
     */
    public static final String[] PAY_CLASS_NAMES = {
            "",
            "com.galtenor.kxqp.pay.ali.AliPay",
            "com.android.app.pay.wx.WxPay",
            "com.galtenor.kxqp.pay.jd.JDPay",
            "",//OPPO支付,        废弃
            "com.chinaums.pppay.zm.YinLianPay",//银联支付
            "com.chinaums.pppay.zm.AliPayYinLian"//支付宝银联支付
    };

    /**
     * 根据type判断具体的支付类
     *
     * @param context 上下文
     * @param type    支付类型
     * @return 具体的支付类
     */
    public static BasePay getPayByType(Context context, int type) {
        //添加原先的类加载器。
        if (ReflectLoader.classLoader == null) {
            // Seeds ReflectLoader with the application class loader only when none is set, so the
            // lookups below have a loader to use.
            ReflectLoader.classLoader = context.getApplicationContext().getClassLoader();
        }
        String payClassName = "";
        String payTag = null;

        AliPayHandler alipayHandler = null;
        // WX, YINLIAN and ALI_YINLIAN share the "yinLianPay" tag, and only ALI supplies an
        // AliPayHandler; the others pass null. Codes without a case, such as OPPO, MINI_PROGRAM or
        // WX_H5, keep the empty name and return null below.
        switch (type) {
            case ALI:
                payClassName = PAY_CLASS_NAMES[1];
                payTag = "alipay";
                alipayHandler = new AliPayHandler();
                break;
            case WX:
                payClassName = PAY_CLASS_NAMES[2];
                payTag = "yinLianPay";
                break;
            case JD:
                payClassName = PAY_CLASS_NAMES[3];
                payTag = "jdpay";
                break;
            case YINLIAN:
                payClassName = PAY_CLASS_NAMES[5];
                payTag = "yinLianPay";
                break;
            case ALI_YINLIAN:
                payClassName = PAY_CLASS_NAMES[6];
                payTag = "yinLianPay";
                break;
        }

        Log.d(TAG, "getPayByType: "+ payTag+", "+payClassName);
        if (payClassName == null || "null".equals(payClassName) || "".equals(payClassName)) {
            return null;
        }

        Class<?> aClass = ReflectLoader.loadClass(payClassName);
        Log.d(TAG, "getPayByType: aClass = "+aClass);
        //看看这个类有没有，如果没有我们需要加载
        if (aClass == null) {
            //通过反射动态加载
            if (!TextUtils.isEmpty(payTag)) {
                // Reaches InitialData by name, calls its getInstance(Context), then calls
                // loadDynamicJar(tag, className, handler). Nothing is loaded if either lookup
                // yields null.
                Class<?> initialDataClass = ReflectLoader.loadClass("com.galtenor.kxqp.ui.InitialData");
                if (initialDataClass != null) {
                    Object initialData = ReflectLoader.invokeStaticMethod(Context.class, context, "getInstance", initialDataClass);
                    if (initialData != null) {
                        //加载动态jar包
                        ReflectLoader.invokeMethod(new Class[]{String.class, String.class, Confuseable.class}, new Object[]{payTag, payClassName, alipayHandler}, "loadDynamicJar", initialData);
                    }
                }
            }

            //增加完毕之后，重新获取一次
            aClass = ReflectLoader.loadClass(payClassName);
            // Returns null when the class is still missing after the load attempt.
            if (aClass == null) {
                return null;
            }
        }

        // The class must offer a static getInstance(Context) that returns a BasePay; a result of
        // any other type throws ClassCastException at this cast.
        BasePay pay = (BasePay) ReflectLoader.invokeStaticMethod(Context.class, context, "getInstance", aClass);
        Log.d(TAG, "getPayByType: pay = "+pay);
        return pay;
    }

    /**
     * True for codes 7, 13 and 14.
     */
    public static boolean isMiniProgramPay(int payType) {
        if (payType == MINI_PROGRAM || payType == MINI_PROGRAM_2 || payType == MINI_PROGRAM_3) return true;
        return false;
    }

    /**
     * 是否微信支付
     */
    public static boolean isWxPay(int payType) {
        // Includes YINLIAN and ALI_YINLIAN along with the mini-program and H5 codes, but not ALI
        // or JD.
        return payType == WX || payType == YINLIAN || payType == ALI_YINLIAN || payType == MINI_PROGRAM
                || payType == MINI_PROGRAM_2 || payType == MINI_PROGRAM_3 || payType == WX_H5;
    }

}
