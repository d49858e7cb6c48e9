package bi;

/**
 * Settings for starting the BI (analytics) SDK: the app id that the BI backend knows this app by,
 * the channel name the events carry, and whether the SDK logs.
 */
public class BiConfig {
    private final String appId;
    private final String channel;
    private boolean logEnabled;

    public BiConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}
