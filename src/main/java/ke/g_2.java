package ke;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;

/**
 * Download status queries, answered by OkDownload's StatusUtil.
 */
public class g_2 {

    /** Status of a download. */
    public enum a_2 {
        PENDING, RUNNING, COMPLETED, IDLE, UNKNOWN
    }

    private static a_2 map(StatusUtil.Status status) {
        return status == null ? a_2.UNKNOWN : a_2.valueOf(status.name());
    }

    /** Status of the download of {@code url} into {@code parentPath}/{@code name}. */
    public static a_2 c(String url, String parentPath, String name) {
        return map(StatusUtil.getStatus(url, parentPath, name));
    }

    /** Status of a download task (UNKNOWN for anything that is not one). */
    public static a_2 b(Object task) {
        if (task instanceof DownloadTask) {
            return map(StatusUtil.getStatus((DownloadTask) task));
        }
        return a_2.UNKNOWN;
    }
}
