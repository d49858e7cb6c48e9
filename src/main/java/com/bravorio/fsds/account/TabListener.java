package com.bravorio.fsds.account;

/**
 * Told when a tab of the main screen's bottom bar is picked (0 = home, then VIP, then "my").
 */
public interface TabListener {
    void onTabSelected(int position);
}
