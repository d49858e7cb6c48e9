/*
 * Base handler for official-activity payloads. handleOfficial passes the first item of a bean with
 * show status 0 and a validity string accepted by ValidityChecker to onOfficialReady, then reports
 * one show event under the official-activity type.
 */
package callback;

import android.content.Context;
import android.util.Log;

import java.util.List;

import bean.OfficialBean;
import content.ContentType;
import content.EventReporter;
import content.ValidityChecker;

/**
 * 用于接收app接口返回的官方活动数据
 */
public abstract class OfficialActivityCallBack implements CallBack {

    public Context context;
    /**
     * Setting this false keeps onOfficialReady running but drops the show report.
     */
    public boolean enabled = true;

    public OfficialActivityCallBack(Context context){
        this.context = context;
    }

    public void logFailure(String failedInfo) {
        String content = "failedInfo = " + failedInfo;
        Log.d("OfficalActivityCallBack", content);
    }

    public void handleOfficial(OfficialBean officialBean) {
        Log.d("OfficalActivityCallBack", "officalBean = " + officialBean);
        if (officialBean == null) {
            return;
        }
        List<OfficialBean.OfficialItem> datas = officialBean.getItems();
        // Returns quietly on a null bean or an empty or missing item list.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        try {
            int showStatus = officialBean.getShowStatus();
            // Any status other than 0 means the item is not shown.
            if (showStatus == 0) {
                OfficialBean.OfficialItem data  = datas.get(0);
                String s = data.getValidity();
                String data1 = ValidityChecker.parse(s);
                // Validation looks only at the first item's validity string; parse runs first and
                // isValid takes its output.
                boolean result = ValidityChecker.isValid(data1, true, 0L);
                Log.d("OfficalActivityCallBack", "offical result = " + result);
                if (result) {
                    // If the subclass throws here, the report is skipped and the error is only
                    // logged.
                    onOfficialReady(officialBean, data);
                    if(enabled)
                        EventReporter.getInstance(context).report(ContentType.OFFICIAL_ACTIVITY,officialBean.getId(),"show",1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String content = "exception = " + e.getMessage();
            Log.d("OfficalActivityCallBack", content);
        }
    }

    public abstract void onOfficialReady(OfficialBean officialBean,OfficialBean.OfficialItem officialItem);

    @Override
    public String getType() {
        return ContentType.OFFICIAL_ACTIVITY;
    }


}
