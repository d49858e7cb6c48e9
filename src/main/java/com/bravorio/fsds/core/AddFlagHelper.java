package com.bravorio.fsds.core;

/**
 * Set while an app is being added from the add page ("add" flow); the home page reads and clears
 * it when the install is over.
 */
public class AddFlagHelper {
    private static volatile boolean addFlag;

    public static boolean isAddFlag() {
        return addFlag;
    }

    public static void setAddFlag(boolean flag) {
        addFlag = flag;
    }
}
