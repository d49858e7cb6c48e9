package com.galtenor.kxqp.model;

/**
 * The API check request the server sends with the phone info (stored as JSON under
 * user_phone_info/api_check_req): whether the check is on and which APIs it covers.
 */
public class ApiCheckConfig {
    /** 1: check on, else off. */
    public int status;
    /** Names of the APIs to check. */
    public java.util.List<String> apis;

    public boolean isEnabled() {
        return status == 1;
    }

    @Override
    public String toString() {
        return "ApiCheckConfig{status=" + status + ", apis=" + apis + "}";
    }
}
