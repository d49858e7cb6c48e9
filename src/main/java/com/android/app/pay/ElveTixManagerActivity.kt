/*
 * Hosts the auto-renew management screen by placing whatever fragment
 * ProducerBridge().createFragment() returns into rl_container. If it returns null, the container
 * stays empty.
 */
package com.android.app.pay

import android.os.Bundle
import com.bravorio.fsds.account.BaseActivity
import com.bravorio.fsds.ads.banner.ProducerBridge
import com.bravorio.version.R

class ElveTixManagerActivity : BaseActivity() {

    override val pageTitle: String
        get() = "自动续费管理"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elvetix_manager)

        ProducerBridge().createFragment()?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rl_container, it)
                .commitAllowingStateLoss()
        }
    }
}
