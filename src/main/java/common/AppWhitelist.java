package common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages for which the app keeps its own copy of the apk with the other CPU word size (the
 * "inner apk", see AbiUtil.getInnerApkPath), so a 32-bit space can still run them. WeChat is the
 * one app AbiUtil.isWxAbi64 and AppInstallManager treat this way.
 */
public class AppWhitelist {
    public static final Set<String> packages =
            Collections.unmodifiableSet(new HashSet<>(Collections.singletonList("com.tencent.mm")));
}
