package com.bravorio.fsds.account;

import com.bravorio.version.AppInfo;

/**
 * Parts of a register request before they are written into the request JSON: the app and
 * channel, the device, and the account (see RegisterFragment.buildRegisterParams).
 */
public class RegisterRequest {
    public AppInfo appInfo;
    public DeviceParams deviceParams;
    public AccountInfo accountInfo;
}
