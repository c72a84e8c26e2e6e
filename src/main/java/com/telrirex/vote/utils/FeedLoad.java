/*
 * Immutable event carrying one int, posted on FeedBus to subscribers such as
 * MainActivity.onFeedLoad.
 */
package com.telrirex.vote.utils;

/**
 * Event posted after a poll is uploaded, asking the feed to reload.
 */
public class FeedLoad {
    private final int position;

    public FeedLoad(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
