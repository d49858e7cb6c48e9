/*
 * Wraps a MainFragment and a DataHolder as a Runnable whose run body is empty, so running it
 * changes nothing.
 */
package com.bravorio.fsds.ui;

import com.galtenor.kxqp.util.DataHolder;

public class FragmentDataRunnable implements Runnable {
    private final MainFragment fragment;
    private final DataHolder data;

    public FragmentDataRunnable(MainFragment fragment, DataHolder data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {

    }
}
