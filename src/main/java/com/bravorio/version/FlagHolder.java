package com.bravorio.version;

/**
 * Process-wide mutable flags. flagG starts as true and levelIndex starts as -1. All the others
 * start as false.
 */
public class FlagHolder {

    public static boolean flagA = false;
    public static boolean flagB = false;
    public static int levelIndex = -1;
    public static boolean flagD = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean flagG = true;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean flagL = false;
    /** Clones were added to the grid since the flag was last cleared. */
    public static boolean appAdded = false;
    /** A payment is in progress on the add-app page. */
    public static boolean payFlag = false;
}
