package skin;

import com.bravorio.fsds.account.FeatureFlags;

/** The skin of this build. */
public class SkinConfig {

    public static boolean isDefaultSkin() {
        return "default".equals(FeatureFlags.THEME);
    }
}
