/*
 * Debug logging entry point; its shown body discards both tag and content.
 */
package download;

public class DebugLog {

    public static void log(String tag, String content) {
    }
}
