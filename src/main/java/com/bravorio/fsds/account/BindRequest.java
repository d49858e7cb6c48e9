package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

/**
 * Parts of a phone binding request before they are written into the request JSON: the app and
 * channel, the device, and the account (see VerifiedPhoneActivity.buildBindRequest).
 */
public class BindRequest {
    public AppInfo appInfo;
    public DeviceParams deviceInfo;
    public AccountInfo accountInfo;
}
