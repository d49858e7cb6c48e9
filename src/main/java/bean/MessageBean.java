package bean;

/** Content of one kind that the app API returns: a message. */
public class MessageBean extends ContentBean<MessageBean.MessageItem> {

    public static class MessageItem extends ContentBean.Item {
    }
}
