package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 3 to 7: the feed tab. */
public class FeedFragmentTest extends ServerTestBase {

    MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pollFeedShowsNewestFirstAndPagesOnScroll() {
        JSONObject ann = login("ann", "female");
        for (int i = 1; i <= 12; i++) {
            addPoll(ann, "poll " + i, i % 2 == 0 ? "vertical" : "horizontal");
        }
        signIn("me", "male");
        MainActivity activity = start();
        ListView feed = activity.findViewById(R.id.feedlistview);

        waitFor(() -> feed.getAdapter().getCount() == 10);
        assertEquals("poll 12", text(row(feed, 0), R.id.title));
        assertEquals("poll 3", text(row(feed, 9), R.id.title));

        feed.smoothScrollToPosition(9);
        feed.setSelection(9);
        waitFor(() -> feed.getAdapter().getCount() == 12);
        assertEquals("poll 1", text(row(feed, 11), R.id.title));
    }
}
