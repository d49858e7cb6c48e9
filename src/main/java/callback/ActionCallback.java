package callback;

/**
 * Action the user picked in a notice dialog before an app starts (for example "open anyway").
 */
public interface ActionCallback {
    void onAction();
}
