/*
 * Base for optional plugins driven through lifecycle, ad-request and intent hooks. Every hook does
 * nothing, and isEnabled and shouldInterceptBack return false. A subclass overrides only what it
 * needs, and an untouched plugin reports itself disabled and never claims the back key. Results
 * flow back through a PluginCallback handed over in setCallback.
 */
package com.bravorio.fsds.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.app.content.avds.AvdCallBackImp;
import com.galtenor.kxqp.model.PluginData;
import com.galtenor.kxqp.util.RewardAdUtil;

/**
 * 插件基类，各方法默认不做处理
 */
public abstract class PluginBase {

    /**
     * 回调
     */
    public interface PluginCallback{
        /**
         * onSuccess carries a user id, onFailure carries a message, and onCancel carries no data.
         */
        void onSuccess(String userId);
        void onFailure(String errorMsg);
        void onCancel();
    }

    public boolean isEnabled(Context context){
        return false;
    }

    public void onApplicationCreate(Application application){

    }

    public void onAttach(Context activity){

    }

    public void onActivityCreated(Activity activity){

    }

    public void onAppInit(Context context){

    }

    public void onLoad(Context context, PluginData pluginData,
                       RewardAdUtil.StringCallback stringCallback){

    }

    public void onViewCreated(Context context, View view){

    }

    public void onResume(Context context){

    }

    public void onPause(Context context){

    }

    public void onStop(Context context){

    }

    public void onActivityDestroyed(Activity activity){

    }

    public void release(){

    }

    public void onReset() {

    }

    /**
     * Return true to claim the back press.
     */
    public boolean shouldInterceptBack(Activity mainPhone) {
        return false;
    }

    public void onAdRequest(Context context, String pkg, String postParams, AvdCallBackImp callback) {
    }

    /**
     * 回调
     * @param callback 回调
     */
    public void setCallback(Context context, PluginCallback callback){
    }

    public void onIntent(Context context, Intent intent) {

    }
}
