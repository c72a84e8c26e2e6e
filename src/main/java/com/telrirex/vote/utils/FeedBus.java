/*
 * Hands out one Otto Bus shared by the whole app; the private constructor keeps this the only way
 * to reach it, and registered objects receive posted events through it.
 */
package com.telrirex.vote.utils;

import com.squareup.otto.Bus;

/**
 * Holds the app's single event bus.
 */
public class FeedBus {
    private static final Bus BUS = new Bus();

    private FeedBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
