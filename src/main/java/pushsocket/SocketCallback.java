package pushsocket;

/**
 * Listener of the push socket, registered through ZMSocketClient.registerCallback (kept by
 * LoginChecker). The socket calls it for each message it receives and when the connection goes
 * up or down.
 */
public interface SocketCallback {

    /** A message received from the push server, as the text it arrived in. */
    void onMessage(String message);

    /** The connection to the push server was made (true) or lost (false). */
    void onConnectionChanged(boolean connected);
}
