package helper;

import org.json.JSONObject;

/**
 * Extra parameters attached to reports.
 */
public final class ExtraJsonHelper {
    private ExtraJsonHelper() {
    }

    /** Builds the extra parameters; null when they cannot be built. */
    public interface Provider {
        JSONObject getExtraJson();
    }
}
