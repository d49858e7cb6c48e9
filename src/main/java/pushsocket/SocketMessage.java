package pushsocket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message on the push socket: a type and a JSON body. On the wire each message is one line of
 * JSON, {"type": ..., "data": {...}}.
 */
public class SocketMessage {
    private final String type;
    private final JSONObject data;

    public SocketMessage(String type, JSONObject data) {
        this.type = type;
        this.data = data == null ? new JSONObject() : data;
    }

    public String getType() {
        return type;
    }

    public JSONObject getData() {
        return data;
    }

    public String toLine() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toLine();
    }
}
