package install;

import java.util.LinkedHashSet;
import java.util.Set;

/** Remembers which packages were added to a space during this run of the app. */
public class InstallTracker {
    private static final InstallTracker INSTANCE = new InstallTracker();

    private final Set<String> installed = new LinkedHashSet<>();

    public static InstallTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onInstalled(String pkg) {
        if (pkg != null) {
            installed.add(pkg);
        }
    }

    public synchronized boolean isInstalled(String pkg) {
        return installed.contains(pkg);
    }
}
