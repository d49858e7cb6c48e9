package admodel;

/**
 * One splash ad that was shown: where (position), by which platform, its id, bid price and tag,
 * plus the install day and the placement of the "remove ads" control (2 banner, else button),
 * for the ad reports.
 */
public class AdItem {

    private final int position;
    private final int plat;
    private final String id;
    private final String price;
    private final String tag;
    private int installDay;
    private int type;

    public AdItem(int position, int plat, String id, String price, String tag) {
        this.position = position;
        this.plat = plat;
        this.id = id;
        this.price = price;
        this.tag = tag;
    }

    public int getPosition() {
        return position;
    }

    public int getPlat() {
        return plat;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getTag() {
        return tag;
    }

    public int getInstallDay() {
        return installDay;
    }

    public void setInstallDay(int installDay) {
        this.installDay = installDay;
    }

    /** Placement of the remove-ads control: 2 a banner, otherwise a button. */
    public int getType() {
        return type;
    }

    public void setPlacement(int placement) {
        this.type = placement;
    }

    @Override
    public String toString() {
        return "AdItem{position=" + position + ", plat=" + plat + ", id=" + id + ", price=" + price
                + ", tag=" + tag + ", installDay=" + installDay + ", type=" + type + "}";
    }
}
