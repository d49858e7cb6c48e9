/*
 * Base handler for upgrade payloads: a bean with show status 0 whose first item passes
 * ValidityChecker goes to onUpdateReady. Unlike the other content handlers it sends no show
 * report, and it keeps a Handler for subclasses.
 */
package callback;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.List;

import bean.UpdateBean;
import content.ContentType;
import content.ValidityChecker;

/**
 * 用于接收app接口返回的升级数据
 */
public abstract class UpdateCallBack implements CallBack {

    public Context context;
    public Handler handler;

    public UpdateCallBack(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void logFailure(String failedInfo) {
        String content = "failedInfo = " + failedInfo;
        Log.d("UpdateCallBack", content);
    }

    public void handleUpdate(UpdateBean updateBean) {
        Log.d("UpdateCallBack", "updateBean = " + updateBean);
        if (updateBean == null) {
            return;
        }
        List<UpdateBean.UpdateItem> datas = updateBean.getItems();
        if (datas == null || datas.size() <= 0) {
            // A null bean or an empty item list returns before any check.
            return;
        }
        try {
            int showStatus = updateBean.getShowStatus();
            // A nonzero status skips the item entirely.
            if (showStatus == 0) {
                UpdateBean.UpdateItem data = datas.get(0);
                String url = data.getValidity();
                String data1 = ValidityChecker.parse(url);
                boolean result = ValidityChecker.isValid(data1, true, 0L);
                Log.d("UpdateCallBack", "update result = " + result);
                if(result){
                    // datas.get(0) is the same item already validated as data.
                    onUpdateReady(updateBean, datas.get(0));
                }
            }
        } catch (Exception e) {
            // Exceptions, including those from onUpdateReady, are logged and swallowed.
            e.printStackTrace();
            String content = "exception = " + e.getMessage();
            Log.d("UpdateCallBack", content);
        }
    }

    /**
     * Called at most once per handleUpdate, with the first item only.
     */
    public abstract void onUpdateReady(UpdateBean updateBean,UpdateBean.UpdateItem updateItem);

    @Override
    public String getType() {
        return ContentType.UPDATE;
    }
}
