package bean;

/** Content of one kind that the app API returns: a link into another app. */
public class ThirdAppBean extends ContentBean<ThirdAppBean.ThirdAppItem> {

    public static class ThirdAppItem extends ContentBean.Item {
        private String deepLink;

        public String getDeepLink() {
            return deepLink;
        }

        public void setDeepLink(String deepLink) {
            this.deepLink = deepLink;
        }
    }
}
