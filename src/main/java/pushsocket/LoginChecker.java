package pushsocket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of the push socket. The socket hands each received message and connection change to
 * every registered callback.
 */
public class LoginChecker {

    private static final List<SocketCallback> callbacks = new CopyOnWriteArrayList<>();

    private LoginChecker() {
    }

    public static void addCallback(SocketCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(SocketCallback callback) {
        callbacks.remove(callback);
    }

    public static List<SocketCallback> getCallbacks() {
        return callbacks;
    }
}
