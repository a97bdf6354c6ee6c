package com.obriBex.sdk.event;

/**
 * Posted to the game on the event bus: the game page's address after a login, or an ad request
 * ("playVideo", "playGoogleAD").
 */
public class GameUrlEvent {
    /**
     * Ad requests and page addresses share this field; GameActivity tells them apart by value.
     */
    private final String url;

    public GameUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
