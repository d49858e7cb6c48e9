/*
 * Extends BaseProxyContentProvider, returning the AnyThink ATInitializationProvider class name
 * from a() and a constant false from b().
 */
package com.android.app.content.topon;

import com.galtenor.kxqp.support.proxy.BaseProxyContentProvider;

/**
 * 代理 AnyThink 的 ATInitializationProvider
 */
public class ATInitializationProvider extends BaseProxyContentProvider {

    @Override
    public String a() {
        return "com.anythink.core.api.ATInitializationProvider";
    }

    @Override
    public boolean b() {
        return false;
    }
}
