package items;

import com.bravorio.fsds.account.AppEntry;
import com.bravorio.version.AppInfo;

import model.ListItem;

/**
 * A row of the home grid (view type 0) that shows one added app.
 */
public class AppItem extends ListItem {
    private final AppEntry item;

    public AppItem(AppEntry item) {
        super(0);
        this.item = item;
    }

    public AppEntry getItem() {
        return item;
    }

    public AppInfo getAppInfo() {
        return item;
    }
}
