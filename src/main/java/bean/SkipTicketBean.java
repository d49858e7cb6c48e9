package bean;

/** Content of one kind that the app API returns: a ticket that opens a page of the app. */
public class SkipTicketBean extends ContentBean<SkipTicketBean.SkipTicketItem> {

    public static class SkipTicketItem extends ContentBean.Item {
        private String targetActivity;

        public String getTargetActivity() {
            return targetActivity;
        }

        public void setTargetActivity(String targetActivity) {
            this.targetActivity = targetActivity;
        }
    }
}
