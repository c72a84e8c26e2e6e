/*
 * Robolectric tests of MainActivity: each bottom tab shows its fragment in main_container, and the
 * menu entries start their screens. The tests also check that tabs left before their answers
 * arrive do no harm, and that a FeedLoad posted on FeedBus returns to the feed tab with fresh
 * data.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.telrirex.vote.utils.FeedBus;
import com.telrirex.vote.utils.FeedLoad;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The main screen with its tabs and entries. */
public class MainActivityTest extends ServerTestBase {

    @Test
    public void tabsShowTheirFragmentsAndEntriesOpenScreens() {
        signIn("me", "female");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // Tab i must show shown[i], in the order the tabs appear.
        Class<?>[] shown = {FeedFragment.class, TrendFragment.class, AddFragment.class,
                NotificationFragment.class, ProfileFragment.class};
        // Going from the last tab down means the first selection is never the already selected
        // first tab, and the loop ends back on the feed.
        for (int i = shown.length - 1; i >= 0; i--) {
            tabs.getTabAt(i).select();
            // A condition that is always true makes waitFor just idle the main looper, which runs
            // the pending fragment transaction.
            waitFor(() -> true);
            Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertEquals(shown[i], current.getClass());
        }

        // Parallel arrays: clicking entries[i] must start the screen opened[i].
        int[] entries = {R.id.open_tags, R.id.open_top, R.id.open_about};
        Class<?>[] opened = {TagActivity.class, TopPicvoters.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            assertEquals(opened[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tabsLeftBeforeTheirAnswersArriveLetTheAppGoOn() {
        JSONObject me = signIn("me", "female");
        addPoll(me, "my poll", "vertical");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // Each tab sends its request and is left before the main thread hears the answer.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            tabs.getTabAt(i).select();
            // Running the pending transaction at once creates and then replaces each fragment
            // before the looper delivers any network answer.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        // Every request is let finish, so answers for fragments already gone are delivered. The
        // test passes if none of them fails and the feed still loads.
        waitForAnswers();
        ListView feed = activity.findViewById(R.id.feedlistview);
        waitFor(() -> feed.getAdapter().getCount() == 1);
        assertEquals("my poll", text(feed.getAdapter().getView(0, null, feed), R.id.title));
    }

    @Test
    public void feedLoadOnTheBusBringsBackTheFeed() {
        JSONObject me = signIn("me", "female");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // The test starts from the add tab, so the switch back to the feed can be seen.
        tabs.getTabAt(2).select();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AddFragment);

        // The poll is added after the app has started, so it can only appear if the FeedLoad
        // reloads the feed. FeedLoad(0) must also select tab 0 and put a FeedFragment in
        // main_container.
        addPoll(me, "new poll", "vertical");
        FeedBus.getInstance().post(new FeedLoad(0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FeedFragment);
        assertTrue(tabs.getTabAt(0).isSelected());
        ListView feed = activity.findViewById(R.id.feedlistview);
        waitFor(() -> feed.getAdapter().getCount() == 1);
        assertEquals("new poll", text(feed.getAdapter().getView(0, null, feed), R.id.title));
    }
}
