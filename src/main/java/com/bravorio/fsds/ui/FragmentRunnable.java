/*
 * Copies the visible display frame of the recommendation grid's window into the fragment's
 * displayFrame rectangle; the grid view must exist when this runs.
 */
package com.bravorio.fsds.ui;

public class FragmentRunnable implements Runnable{
    private final MainFragment fragment;

    public FragmentRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MainFragment.getRecommGridView(fragment).getWindowVisibleDisplayFrame(fragment.displayFrame);
    }
}
