package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of one kind that the app API returns: a link into another app. showStatus 0 means it is to be shown;
 * each item carries its validity period as the server sends it.
 */
public class ThirdAppBean {
    private int id;
    private int showStatus;
    private List<ThirdAppItem> items = new ArrayList<>();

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

    public List<ThirdAppItem> getItems() {
        return items;
    }

    public void setItems(List<ThirdAppItem> items) {
        this.items = items;
    }

    public static class ThirdAppItem {
        private String validity;
        private String deepLink;

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public void setDeepLink(String deepLink) {
            this.deepLink = deepLink;
        }
    }
}
