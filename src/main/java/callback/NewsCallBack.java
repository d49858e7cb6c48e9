/*
 * Base handler for news payloads: the first item of a bean with show status 0, whose validity
 * string passes ValidityChecker, goes to onNewsReady, and then one news "show" event is reported.
 */
package callback;

import android.content.Context;
import android.util.Log;

import java.util.List;

import bean.NewsBean;
import content.ContentType;
import content.EventReporter;
import content.ValidityChecker;

/**
 * 用于接收app接口返回的新闻数据
 */
public abstract class NewsCallBack implements CallBack {

    public Context context;
    /**
     * False suppresses only the show report, not onNewsReady.
     */
    public boolean enabled = true;
    public NewsCallBack(Context context){
        this.context = context;
    }

    public void logFailure(String failedInfo) {
        String content = "failedInfo = " + failedInfo;
        Log.d("NewsCallBack", content);
    }

    public void handleNews(NewsBean newsBean) {
        Log.d("NewsCallBack", "newsBean = " + newsBean);
        if (newsBean == null) {
            return;
        }
        List<NewsBean.NewsItem> datas = newsBean.getItems();
        // A null bean or an empty item list returns without calling the hook.
        if (datas == null || datas.size() <= 0) {
            return;
        }
        try {
            int showStatus = newsBean.getShowStatus();
            if (showStatus == 0) {
                // Later items are never used; only the first is checked and shown.
                NewsBean.NewsItem data = datas.get(0);
                String s = data.getValidity();
                String data1 = ValidityChecker.parse(s);
                boolean result = ValidityChecker.isValid(data1, true, 0L);
                Log.d("NewsCallBack", "news result = " + result);
                if (result) {
                    // Runs before the report; an exception here lands in the catch and skips the
                    // report.
                    onNewsReady(newsBean, data);
                    if(enabled)
                        EventReporter.getInstance(context).report(ContentType.NEWS,newsBean.getId(),"show",1);

                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, not passed to the caller.
            e.printStackTrace();
            String content = "exception = " + e.getMessage();
            Log.d("NewsCallBack", content);
        }
    }

    public abstract void onNewsReady(NewsBean newsBean,NewsBean.NewsItem newsItem);

    @Override
    public String getType() {
        return ContentType.NEWS;
    }
}
