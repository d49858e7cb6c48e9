package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of one kind that the app API returns: a ticket that opens a page of the app. showStatus 0 means it is to be shown;
 * each item carries its validity period as the server sends it.
 */
public class SkipTicketBean {
    private int id;
    private int showStatus;
    private List<SkipTicketItem> items = new ArrayList<>();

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

    public List<SkipTicketItem> getItems() {
        return items;
    }

    public void setItems(List<SkipTicketItem> items) {
        this.items = items;
    }

    public static class SkipTicketItem {
        private String validity;
        private String targetActivity;

        public String getValidity() {
            return validity;
        }

        public void setValidity(String validity) {
            this.validity = validity;
        }

        public String getTargetActivity() {
            return targetActivity;
        }

        public void setTargetActivity(String targetActivity) {
            this.targetActivity = targetActivity;
        }
    }
}
