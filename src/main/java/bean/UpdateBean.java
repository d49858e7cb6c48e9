package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of one kind that the app API returns: a new app version. showStatus 0 means it is to be shown;
 * each item carries its validity period as the server sends it.
 */
public class UpdateBean {
    private int id;
    private int showStatus;
    private List<UpdateItem> items = new ArrayList<>();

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

    public List<UpdateItem> getItems() {
        return items;
    }

    public void setItems(List<UpdateItem> items) {
        this.items = items;
    }

    public static class UpdateItem {
        private String validity;

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }
    }
}
