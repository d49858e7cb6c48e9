package com.bravorio.fsds.ads.banner;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Knows, for one device model, which vendor settings screen handles each kind of permission
 * (auto start, power, background, ...), given as a priority number.
 */
public abstract class AutoStartProvider {

    /** Lower-case model name as in Build.MODEL, e.g. "vivo x6a". */
    public abstract String getModelName();

    /** The screen for this priority, or null when the model has none. */
    public abstract ComponentInfo getComponentInfo(int priority);

    public ComponentInfo getComponent(int priority) {
        return getComponentInfo(priority);
    }

    /**
     * The providers known for a ROM name (see {@link RomUtil#getRomName}), the one for this
     * device's model first. Empty when the ROM has none.
     */
    public static ArrayList<AutoStartProvider> getProviders(String romName) {
        ArrayList<AutoStartProvider> all = new ArrayList<>();
        if ("meizu".equals(romName)) {
            all.add(MeizuM1MetalAutoStart.getInstance());
            all.add(MxFiveAutoStart.getInstance());
        } else if ("xiaomi".equals(romName)) {
            all.add(Mi4lteAutoStart.getInstance());
        } else if ("vivo".equals(romName)) {
            all.add(VivoX6aAutoStartProvider.getInstance());
        } else if ("yulong".equals(romName)) {
            all.add(YulongCoolSafeAutoStart.getInstance());
        }
        String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.US);
        ArrayList<AutoStartProvider> result = new ArrayList<>();
        for (AutoStartProvider provider : all) {
            if (TextUtils.equals(provider.getModelName(), model)) {
                result.add(0, provider);
            } else {
                result.add(provider);
            }
        }
        return result;
    }
}
