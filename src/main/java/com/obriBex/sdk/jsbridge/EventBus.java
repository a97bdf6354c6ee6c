package com.obriBex.sdk.jsbridge;

/**
 * The default event bus, on which the SDK posts to the game.
 */
public class EventBus {

    /**
     * A subscriber gets events only between register and unregister on the default greenrobot bus.
     */
    public static void register(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
