package com.bravorio.fsds.account;

/**
 * The app list for adding a clone ("添加分身" on the home grid): the page of
 * {@link AddGameActivity}, under the component name the home grid opens.
 */
public class GameListActivity extends AddGameActivity {
}
