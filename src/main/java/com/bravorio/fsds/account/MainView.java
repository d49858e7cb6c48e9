package com.bravorio.fsds.account;

/**
 * The home screen as the grid adapters see it: they switch its delete (edit) mode on and off.
 */
public interface MainView {

    /** Shows ({@code visible} true) or hides the delete mode of the home grid. */
    void e(boolean visible);

    default void setDeleteMode(boolean deleteMode) {
        e(deleteMode);
    }
}
