package callback;

/**
 * Told when the checks before starting or adding an app are finished, so the start can go on.
 */
public interface CheckCallback {
    void onDone();
}
