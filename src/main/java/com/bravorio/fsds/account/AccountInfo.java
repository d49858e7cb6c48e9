package com.bravorio.fsds.account;

/**
 * Account part of a register or bind request.
 */
public class AccountInfo {
    public String userName;
    public String password;
    public String phoneNumber;
}
