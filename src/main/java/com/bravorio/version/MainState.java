package com.bravorio.version;

/** State of the home page shared between its parts (grids, animations, edit mode). */
public class MainState {
    /** An app is being put into a grid; back is held until the add animation is over. */
    public static volatile boolean addingToGrid = false;
    /** An add animation is waiting for the item to appear in its grid. */
    public static volatile boolean animationPending = false;
    /** The uid of the grid in edit mode (shaking icons), -1 when none is. */
    public static volatile int editingUid = -1;
    /** A reset of the home lists was asked for while the page was in the background. */
    public static volatile boolean pendingReset = false;
    /** The home page was stopped (went to the background) at least once. */
    public static volatile boolean stopped = false;
}
