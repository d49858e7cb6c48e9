package push;

/** Which channel a registration is for: a phone vendor's push service or the app's own socket. */
public enum PushType {
    VENDOR,
    SOCKET
}
