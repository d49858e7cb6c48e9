/*
 * Base handler for skip-ticket payloads. Like the other content handlers, it takes the first item
 * of a status-0 bean whose validity passes ValidityChecker. It also requires a non-empty target
 * activity before calling onSkipTicketReady and reporting one show event.
 */
package callback;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import bean.SkipTicketBean;
import content.ContentType;
import content.EventReporter;
import content.ValidityChecker;

/**
 * 用于接收app接口返回的消息数据
 */
public abstract class SkipTicketCallBack implements CallBack {

    public Context context;
    /**
     * Only gates the show report; onSkipTicketReady runs either way.
     */
    public boolean enabled = true;

    public SkipTicketCallBack(Context context){
        this.context = context;
    }

    public void logFailure(String failedInfo) {
        String content = "failedInfo = " + failedInfo;
        Log.d("SkipTicketCallBack", content);
    }

    public void handleSkipTicket(SkipTicketBean skipTicketBean) {
        Log.d("SkipTicketCallBack", "messageBean = " + skipTicketBean);
        if (skipTicketBean == null) {
            return;
        }
        List<SkipTicketBean.SkipTicketItem> datas = skipTicketBean.getItems();
        // A null bean or an empty list means nothing happens.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        try {
            int showStatus = skipTicketBean.getShowStatus();
            if (showStatus == 0) {
                SkipTicketBean.SkipTicketItem data = datas.get(0);
                String s = data.getValidity();
                String data1 = ValidityChecker.parse(s);
                boolean result = ValidityChecker.isValid(data1, true, 0L);
                Log.d("SkipTicketCallBack", "message result = " + result);
                if (result) {
                    String targetActivity = data.getTargetActivity();
                    Log.d("SkipTicketCallBack","targetActivity = " + targetActivity);
                    // A null or empty target activity stops here, so the hook never sees an item
                    // without one and nothing is reported.
                    if(TextUtils.isEmpty(targetActivity)){
                        return;
                    }
                    // Runs before the report; if it throws, the catch logs it and no show event is
                    // sent.
                    onSkipTicketReady(skipTicketBean, data);
                    if(enabled)
                        EventReporter.getInstance(context).report(ContentType.SKIP_TICKET,skipTicketBean.getId(),"show",1);
                }
            }
        } catch (Exception e) {
            // Errors from parsing, validation or the hook end here and are not rethrown.
            e.printStackTrace();
            String content = "exception = " + e.getMessage();
            Log.d("SkipTicketCallBack", content);
        }
    }

    public abstract void onSkipTicketReady(SkipTicketBean skipTicketBean,SkipTicketBean.SkipTicketItem skipTicketItem);

    @Override
    public String getType() {
        return ContentType.SKIP_TICKET;
    }
}
