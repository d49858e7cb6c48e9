package com.bravorio.fsds.core;

import com.bravorio.fsds.account.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps waiting to be added to a space, in order; the head is the one being added now. The home
 * page removes the head when its install is over and then starts the next one.
 */
public class InstallQueue {
    public static final List<AppItem> waitingApps = new ArrayList<>();
}
