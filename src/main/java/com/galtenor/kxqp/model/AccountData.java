package com.galtenor.kxqp.model;

/** The account a VMFU service runs for (see VMFU.startService): its name and the space user id. */
public class AccountData {
    public String account;
    public int userId;

    public AccountData(String account, int userId) {
        this.account = account;
        this.userId = userId;
    }
}
