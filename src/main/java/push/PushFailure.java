package push;

/** A failed push registration: channel name, error code (may be null), reason and SDK version. */
public class PushFailure {
    public final String platform;
    public final String code;
    public final String reason;
    public final String sdkVersion;

    public PushFailure(String platform, String code, String reason, String sdkVersion) {
        this.platform = platform;
        this.code = code;
        this.reason = reason;
        this.sdkVersion = sdkVersion;
    }

    @Override
    public String toString() {
        return "PushFailure{" + platform + ", code=" + code + ", reason=" + reason + ", sdk=" + sdkVersion + "}";
    }
}
