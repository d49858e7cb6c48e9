package content;

/**
 * Kinds of content that the server sends to the message center and notifications, and the
 * "notification" intent extras that say what a notification opens.
 */
public final class ContentType {
    // Message center contents.
    public static final String MESSAGE = "message";
    public static final String NEWS = "news";
    public static final String NOTICE = "notice";
    public static final String OFFICIAL = "official";
    public static final String OFFICIAL_ACTIVITY = "official_activity";
    public static final String SKIP_TICKET = "skip_ticket";
    public static final String TARGET = "target";
    public static final String THIRD_APP = "third_app";
    public static final String UPDATE = "update";
    public static final String URL = "url";
    public static final String VERSION = "version";
    public static final String VIP = "vip";

    // Values of the "notification" extra of intents started from notifications.
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String VIP_NOTIFICATION = "vip_notification";

    private ContentType() {
    }
}
