package items;

import com.bravorio.version.AppInfo;

import model.ListItem;

/**
 * A shortcut row of the home grid (view type 1) that shows one app.
 */
public class AppListItem extends ListItem {
    private final AppInfo item;

    public AppListItem(AppInfo item) {
        super(1);
        this.item = item;
    }

    public AppInfo getItem() {
        return item;
    }

    /** The shown app (name and icon). */
    public AppInfo getGameInfo() {
        return item;
    }
}
