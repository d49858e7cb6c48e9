package bean;

/** Content of one kind that the app API returns: an official event. */
public class OfficialBean extends ContentBean<OfficialBean.OfficialItem> {

    public static class OfficialItem extends ContentBean.Item {
    }
}
