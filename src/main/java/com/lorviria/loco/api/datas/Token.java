package com.lorviria.loco.api.datas;

/**
 * The session token that every authenticated call sends.
 */
public class Token {

    private String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
