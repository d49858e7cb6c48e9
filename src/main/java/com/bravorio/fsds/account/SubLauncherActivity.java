package com.bravorio.fsds.account;

/**
 * A second entry to the launcher flow (for example a further launcher icon). It runs the same flow
 * as LauncherActivity, but it is not "the" launcher: it ignores the finish-hello broadcast and its
 * start is not reported as a launcher onCreate (see LauncherActivity.isOnlyLauncherUi).
 */
public class SubLauncherActivity extends LauncherActivity {
}
