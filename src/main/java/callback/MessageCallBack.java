/*
 * Base handler for message payloads whose content type is chosen by the caller. handleMessage
 * filters the bean, passes its first item to the subclass through onMessageReady, then reports a
 * "show" event under the same type that getType returns.
 */
package callback;

import android.content.Context;
import android.util.Log;

import java.util.List;

import bean.MessageBean;
import content.EventReporter;
import content.ValidityChecker;

/**
 * 用于接收app接口返回的消息数据
 */
public abstract class MessageCallBack implements CallBack {

    public Context context;
    public String type;
    /**
     * When false, onMessageReady still runs but no show event is reported.
     */
    public boolean enabled = true;

    public MessageCallBack(Context context,String type){
        this.context = context;
        this.type = type;
    }

    public void logFailure(String failedInfo) {
        String content = "failedInfo = " + failedInfo;
        Log.d("MessageCallBack", content);
    }

    public void handleMessage(MessageBean messageBean) {
        Log.d("MessageCallBack", "messageBean = " + messageBean);
        if (messageBean == null) {
            return;
        }
        List<MessageBean.MessageItem> datas = messageBean.getItems();
        // A null bean or an empty or missing item list ends silently: no hook, no report.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        try {
            int showStatus = messageBean.getShowStatus();
            // Only status 0 leads to display; any other value is ignored.
            if (showStatus == 0) {
                MessageBean.MessageItem data = datas.get(0);
                String s = data.getValidity();
                String data1 = ValidityChecker.parse(s);
                boolean result = ValidityChecker.isValid(data1, true, 0L);
                Log.d("MessageCallBack", "message result = " + result);
                if (result) {
                    // The hook runs before the report, so if it throws, the catch below skips the
                    // show report.
                    onMessageReady(messageBean, data);
                    if(enabled)
                        reportShow(messageBean);
                }
            }
        } catch (Exception e) {
            // Any exception, from validity parsing or the subclass hook, is logged and swallowed,
            // so callers never see it.
            e.printStackTrace();
            String content = "exception = " + e.getMessage();
            Log.d("MessageCallBack", content);
        }
    }

    public final void reportShow(MessageBean messageBean) {
        EventReporter eventReporter = EventReporter.getInstance(context);
        eventReporter.report(type, messageBean.getId(), "show",1);
    }

    public abstract void onMessageReady(MessageBean messageBean,MessageBean.MessageItem messageItem);

    @Override
    public String getType() {
        return type;
    }

}
