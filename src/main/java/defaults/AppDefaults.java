package defaults;

/** Packages the add page recommends first when no recommendation list has been received. */
public final class AppDefaults {
    /** WeChat and QQ, the apps that are cloned most and get special handling elsewhere. */
    public static final String[] defaultPackages = {"com.tencent.mm", "com.tencent.mobileqq"};

    private AppDefaults() {
    }
}
