package adpull;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The ad pull statuses ("da_ad_pull_status"/"da_pull_status" values) for which ad show and click
 * reports also carry the package list. The set comes from configuration; it is empty until set.
 */
public final class PullStatusConfig {
    private static volatile Set<String> statuses = Collections.emptySet();

    private PullStatusConfig() {
    }

    public static Set<String> reportStatuses() {
        return statuses;
    }

    public static void setReportStatuses(Collection<String> values) {
        statuses = values == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(values));
    }
}
