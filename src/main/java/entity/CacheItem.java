package entity;

/** One cached resource: where it came from (uri), where the copy lies (path) and when it was stored. */
public class CacheItem {
    public String uri;
    public String path;
    public long time;

    public CacheItem(String uri, String path, long time) {
        this.uri = uri;
        this.path = path;
        this.time = time;
    }
}
