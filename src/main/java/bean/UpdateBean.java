package bean;

/** Content of one kind that the app API returns: a new app version. */
public class UpdateBean extends ContentBean<UpdateBean.UpdateItem> {

    public static class UpdateItem extends ContentBean.Item {
    }
}
