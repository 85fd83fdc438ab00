package com.garrilin.streannott.model;

/**
 * OAuth token as the API issues it.
 */
public class Token {
    private String access_token;
    private String token_type;
    private String refresh_token;
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
