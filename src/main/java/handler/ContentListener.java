package handler;

import com.bravorio.fsds.account.InfoItemBean;

/**
 * Handles the messages of one content type (content.ContentType) when they are opened. Listeners
 * are chained with append; dispatch passes a message along the chain to the first listener of its
 * type.
 */
public abstract class ContentListener {
    public final String type;
    private ContentListener next;

    public ContentListener(String type) {
        this.type = type;
    }

    /** Puts {@code listener} after this one and returns it, so appends can be chained. */
    public ContentListener append(ContentListener listener) {
        this.next = listener;
        return listener;
    }

    /** Hands the message to the listener of its type; false when no listener of the chain takes it. */
    public boolean dispatch(InfoItemBean info) {
        ContentListener listener = this;
        while (listener != null) {
            if (info != null && listener.type != null && listener.type.equals(info.getType())) {
                listener.handle(info);
                return true;
            }
            listener = listener.next;
        }
        return false;
    }

    public abstract void handle(InfoItemBean info);
}
