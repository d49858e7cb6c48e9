package com.bravorio.fsds.account;

/** State of the home grid that its ad and drag code share. */
public class AdConfig {
    /** Drag state of a grid cell: -1 when no cell is dragged. */
    public static volatile int dragState = -1;
    /** The next pause of the page comes from a page the grid opened itself; it is ignored once. */
    public static volatile boolean ignoreNextPause = false;
    /** While an add animation runs the grid is not redrawn when its lists change. */
    public static volatile boolean refreshLocked = false;
}
