package com.galtenor.kxqp.support.proxy;

/**
 * Stands in for an ad SDK's file provider (a FileProvider that shares downloaded files, e.g.
 * APKs to install): like {@link BaseProxyContentProvider} it hands every call, openFile and
 * getType included, to the SDK provider named by {@link #a()}.
 */
public abstract class BaseProxyFileProvider extends BaseProxyContentProvider {
}
