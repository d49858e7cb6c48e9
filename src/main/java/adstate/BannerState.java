package adstate;

/** State of the home banner shared by the ad code and the home page. */
public class BannerState {
    /** A banner was loaded but its view is not visible; the home page then loads no new banner. */
    public static volatile boolean hasInvisibleBanner = false;
}
