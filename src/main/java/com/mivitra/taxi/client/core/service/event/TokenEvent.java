package com.mivitra.taxi.client.core.service.event;

/**
 * Carries a refreshed push token.
 */
public class TokenEvent {

    public String token;

    public TokenEvent(String token) {
        this.token = token;
    }
}
