package callback;

/**
 * Receiver of one kind of content the app API returns (VIP offers, messages, news, updates, ...).
 * getType names the kind; logFailure records why the content could not be fetched.
 */
public interface CallBack {

    String getType();

    void logFailure(String failedInfo);
}
