package paymodel;

/**
 * One pay channel row of the pay page: its id (PayType / StatusCodes value sent with the order),
 * the channel kind ({@code type}, 6 for SDK payments), name, icon, whether it is chosen, and the
 * extra value the order configuration gives the channel.
 */
public class PayTypeItem {
    private int id;
    private int type;
    private String name;
    private int icon;
    private boolean checked;
    private String extra;

    public PayTypeItem() {
    }

    public PayTypeItem(String name, int id) {
        this.name = name;
        this.id = id;
        this.type = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "PayTypeItem{id=" + id + ", type=" + type + ", name=" + name + ", checked=" + checked + "}";
    }
}
