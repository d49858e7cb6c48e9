package com.bravorio.fsds.core;

import com.bravorio.fsds.account.BiEventBuilder;

/** The app's statistics entry: events are built and sent with {@link BiEventBuilder}. */
public class StatisticsManager {

    public static BiEventBuilder getInstance() {
        return BiEventBuilder.getInstance();
    }
}
