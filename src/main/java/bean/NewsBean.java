package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of one kind that the app API returns: a news item. showStatus 0 means it is to be shown;
 * each item carries its validity period as the server sends it.
 */
public class NewsBean {
    private int id;
    private int showStatus;
    private List<NewsItem> items = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public List<NewsItem> getItems() {
        return items;
    }

    public void setItems(List<NewsItem> items) {
        this.items = items;
    }

    public static class NewsItem {
        private String validity;

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }
    }
}
