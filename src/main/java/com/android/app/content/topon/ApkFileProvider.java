/*
 * Extends BaseProxyFileProvider, returning the AnyThink ApkFileProvider class name from a() and a
 * constant false from b().
 */
package com.android.app.content.topon;

import com.galtenor.kxqp.support.proxy.BaseProxyFileProvider;

/**
 * 代理 AnyThink 的 ApkFileProvider
 */
public class ApkFileProvider extends BaseProxyFileProvider {

    @Override
    public String a() {
        return "com.anythink.dlopt.common.ApkFileProvider";
    }

    @Override
    public boolean b() {
        return false;
    }
}
