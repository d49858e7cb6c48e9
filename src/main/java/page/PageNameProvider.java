package page;

/**
 * A screen (activity or fragment) that names itself for BI reports: the name goes into
 * "da_activity" of clicks and exposures made on it.
 */
public interface PageNameProvider {
    String getPageName();
}
