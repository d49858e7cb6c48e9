package com.bravorio.fsds.core;

/** Told when the apps of the home grids changed (added, removed, renamed). */
public interface OnDataChangedListener {
    void onDataChanged();
}
