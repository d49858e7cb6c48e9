package admodel;

/**
 * The splash ad record as the splash page creates it; see AdItem.
 */
public class LoginChecker extends AdItem {

    public LoginChecker(int position, int plat, String id, String price, String tag) {
        super(position, plat, id, price, tag);
    }
}
