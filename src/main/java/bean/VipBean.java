package bean;

/** Content of one kind that the app API returns: a VIP offer. */
public class VipBean extends ContentBean<VipBean.VipItem> {

    public static class VipItem extends ContentBean.Item {
    }
}
