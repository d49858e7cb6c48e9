package model;

/**
 * One row of the home grid. {@code type} is the row's view type: 0 an app entry, 1 a shortcut,
 * 4 the VIP entry panel.
 */
public class ListItem {
    public final int type;

    public ListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
