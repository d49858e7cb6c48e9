package com.bravorio.fsds.account;

/**
 * The app's plugins (see PluginBase). Pages that start a plugin flow (login, VIP rights, update
 * check) hear its end through {@link PluginCallback}.
 */
public class PluginManager {

    /** End of a plugin flow: success (with the user id or a message), failure, or cancel. */
    public interface PluginCallback extends PluginBase.PluginCallback {
    }
}
