package com.bravorio.version;

/**
 * An app added in a space, as kept in the white list and when checking the app list.
 */
public class GameAppInfo extends AppInfo {

    private static final long serialVersionUID = 1L;

    public GameAppInfo() {
    }
}
