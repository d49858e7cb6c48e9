package com.bravorio.fsds.account;

import android.util.Log;

import paymodel.AlipayParam;

/**
 * The H5 / mini-program pay page of an order ("click_url"; "from" is "mini_program_pay"). The
 * payment itself happens on that page; when the user leaves it the order's pay state is polled
 * from the server (PayInterfaceUtil.scheduleQueryPayStatus), which reports paid or not paid to
 * the pay listener.
 */
public class PayWebActivity extends WebViewActivity {

    private static final String TAG = "PayWebActivity";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!PayInterfaceUtil.miniProgramPaying) {
            return;
        }
        PayInterfaceUtil.miniProgramPaying = false;
        AlipayParam config = PayInterfaceUtil.miniProgramConfig;
        Log.d(TAG, "onDestroy: query pay state of " + config);
        if (config != null) {
            PayInterfaceUtil.getInstance().scheduleQueryPayStatus(getApplicationContext(),
                    PayInterfaceUtil.pendingPayType, config.getOutTradeNo());
        }
    }
}
