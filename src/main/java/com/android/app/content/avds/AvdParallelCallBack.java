package com.android.app.content.avds;

import com.galtenor.kxqp.avds.AvdSplashCallBackImp;

/**
 * Callback given to an ad by the parallel load managers. Ads report through onAdHandle with the
 * action codes of AvdSplashCallBackImp (1000 request, 1001 loaded, 1002 failed, 1004 shown, 1005
 * clicked, 1006 exposure) and through onAdDismissed.
 */
public class AvdParallelCallBack extends AvdSplashCallBackImp {
}
