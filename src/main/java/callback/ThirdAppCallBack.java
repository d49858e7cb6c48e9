/*
 * Base handler for payloads that open another app through a deep link. handleThirdApp takes the
 * first item of a status-0 bean with a valid validity string and builds an ACTION_VIEW intent from
 * its deep link. It then asks the subclass whether it can open that intent, and if so, to open it.
 * Unlike the other handlers it has no enabled flag, so a completed open always reports a show
 * event.
 */
package callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import bean.ThirdAppBean;
import content.ContentType;
import content.EventReporter;
import content.ValidityChecker;

/**
 * 用于接收app接口返回的消息数据
 * 用于跳入其他app
 */
public abstract class ThirdAppCallBack implements CallBack {

    public Context context;

    public ThirdAppCallBack(Context context) {
        this.context = context;
    }

    public void logFailure(String failedInfo) {
        String content = "failedInfo = " + failedInfo;
        Log.d("ThirdAppCallBack", content);
    }

    public void handleThirdApp(ThirdAppBean thirdAppBean) {
        Log.d("ThirdAppCallBack", "messageBean = " + thirdAppBean);
        if (thirdAppBean == null) {
            return;
        }
        List<ThirdAppBean.ThirdAppItem> datas = thirdAppBean.getItems();
        if (datas == null || datas.size() <= 0) {
            return;
        }
        try {
            int showStatus = thirdAppBean.getShowStatus();
            if (showStatus == 0) {
                ThirdAppBean.ThirdAppItem data = datas.get(0);
                String s = data.getValidity();
                String data1 = ValidityChecker.parse(s);
                boolean result = ValidityChecker.isValid(data1, true, 0L);
                Log.d("ThirdAppCallBack", "message result = " + result);
                if (result) {
                    String deepLink = data.getDeepLink();
                    Log.d("ThirdAppCallBack", "deepLink = " + deepLink);
                    // A null or empty deep link ends processing before any intent is built.
                    if (TextUtils.isEmpty(deepLink)) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    // canOpen is the subclass's gate; false skips both openApp and the report.
                    if (!canOpen(thirdAppBean,intent)) {
                        return;
                    }
                    openApp(thirdAppBean,data,intent);
                    // Reported only after openApp returns normally; an exception from it goes to
                    // the catch and skips the report.
                    EventReporter.getInstance(context).report(ContentType.THIRD_APP, thirdAppBean.getId(), "show", 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String content = "exception = " + e.getMessage();
            Log.d("ThirdAppCallBack", content);
        }
    }


    /**
     * Receives the ACTION_VIEW intent built from the item's deep link, before anything is opened.
     */
    public abstract boolean canOpen(ThirdAppBean bean,Intent intent);

    public abstract void openApp(ThirdAppBean bean,ThirdAppBean.ThirdAppItem item,Intent intent);

    @Override
    public String getType() {
        return ContentType.THIRD_APP;
    }

}
