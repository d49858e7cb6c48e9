/*
 * Base handler for VIP payloads: handleVip takes the first item of a bean with show status 0 and
 * checks its validity string through ValidityChecker. It then hands the item to onVipReady and,
 * when enabled, reports one VIP show event.
 */
package callback;

import android.content.Context;
import android.util.Log;

import java.util.List;

import bean.VipBean;
import content.ContentType;
import content.EventReporter;
import content.ValidityChecker;

/**
 * 用于接受app接口返回的VIP数据，并做相应的处理
 */
public abstract class VipCallBack implements CallBack {

    public Context context;

    /**
     * False still lets onVipReady run; it only suppresses the show report.
     */
    public boolean enabled = true;

    public VipCallBack(Context context) {
        this.context = context;
    }

    public void logFailure(String failedInfo) {
        String content = "failedInfo = " + failedInfo;
        Log.d("VipCallBack", content);
    }

    public void handleVip(VipBean vipBean) {
        Log.d("VipCallBack", "...vipBean = " + vipBean);
        if (vipBean == null) {
            return;
        }
        Log.d("VipCallBack", "....vipBean = " + vipBean.toString());
        List<VipBean.VipItem> datas = vipBean.getItems();
        // A null bean or missing or empty items returns without calling the hook.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        try {
            int showStatus = vipBean.getShowStatus();  //展示的状态，0展示
            if (showStatus == 0) {
                VipBean.VipItem data = datas.get(0);   //使用第一条
                String url = data.getValidity();
                String data1 = ValidityChecker.parse(url);
                // isValid is fed the output of parse, so parse must run first.
                boolean result = ValidityChecker.isValid(data1, true, 0L);
                Log.d("VipCallBack", "vip result = " + result + ", show = " + vipBean.getShowStatus());

                if (result) {
                    // Runs before the report; an exception here is caught below and the show
                    // report is skipped.
                    onVipReady(vipBean, datas.get(0));
                    //上报显示
                    if(enabled)
                        EventReporter.getInstance(context).report(ContentType.VIP, vipBean.getId(), "show",1);
                }
            }
        } catch (Exception e) {
            // All exceptions are logged and swallowed; callers get no failure signal.
            e.printStackTrace();
            String content = "exception = " + e.getMessage();
            Log.d("VipCallBack", content);
        }
    }

    public abstract void onVipReady(VipBean vipBean,VipBean.VipItem vipItem);

    @Override
    public String getType() {
        return ContentType.VIP;
    }

}
