package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of one kind that the app API returns (a message, news, an offer, ...). showStatus 0 means it
 * is to be shown; each item carries its validity period as the server sends it.
 */
public class ContentBean<T extends ContentBean.Item> {
    private int id;
    private int showStatus;
    private List<T> items = new ArrayList<>();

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

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public static class Item {
        private String validity;

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }
    }
}
