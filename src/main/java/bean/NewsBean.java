package bean;

/** Content of one kind that the app API returns: a news item. */
public class NewsBean extends ContentBean<NewsBean.NewsItem> {

    public static class NewsItem extends ContentBean.Item {
    }
}
