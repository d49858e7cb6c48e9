package page;

/**
 * A screen that shows a web address (e.g. a web page) and names it for BI reports: the address
 * goes into "da_url" of the events made on it.
 */
public interface UrlProvider {
    String getUrl();
}
