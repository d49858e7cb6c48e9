package com.mibelor.maid.core;

import com.bravorio.fsds.account.FeatureFlags;

/**
 * Which privacy rules apply to this build: special versions (any version kind but the full one)
 * and special channels (any channel mode but the default one) follow the later rules.
 */
public class PrivacyChecker {

    private PrivacyChecker() {
    }

    public static boolean isSpecialVersion() {
        return !"full".equals(FeatureFlags.VERSION_KIND);
    }

    public static boolean isSpecialChannel() {
        return !"default".equals(FeatureFlags.CHANNEL);
    }
}
