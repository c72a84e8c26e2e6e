/*
 * Robolectric test of the notifications tab: events made on the server for the signed-in user show
 * as rows with a description and a time. A row click opens either the follower's profile or the
 * voted poll. The fragment helper returns whatever fragment sits in main_container.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The notifications tab. */
public class NotificationFragmentTest extends ServerTestBase {

    @Test
    public void rowsOpenThePollOrTheFollowersProfile() {
        JSONObject me = signIn("me", "male");
        JSONObject ann = login("ann", "female");
        JSONObject bob = login("bob", "male");
        // Two events concern the user: Ann votes on the user's poll, then Bob follows the user.
        // The newer follow is row 0 and the vote is row 1.
        String poll = addPoll(me, "red or blue", "vertical");
        call(ann, "vote_poll", "user_fk", ann.optString("user_pk"), "poll_fk", poll, "choice", "1");
        call(bob, "follow", "user_fk", bob.optString("user_pk"), "other_user_fk", me.optString("user_pk"),
                "follow", "1");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(3).select();
        waitFor(() -> fragment(activity) instanceof NotificationFragment);
        ListView list = fragment(activity).getView().findViewById(R.id.feedlistview);
        waitFor(() -> list.getAdapter().getCount() == 2);

        View follow = list.getAdapter().getView(0, null, list);
        View vote = list.getAdapter().getView(1, null, list);
        assertEquals("bob started following you", text(follow, R.id.desc));
        assertEquals("ann voted on your poll", text(vote, R.id.desc));
        // The time is shown as digits in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text(vote, R.id.created_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A follow row opens OtherProfileActivity with the follower's user_pk as user_fk.
        list.performItemClick(follow, 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.optString("user_pk"), profile.getStringExtra("user_fk"));

        // A vote row opens PollDetailActivity with that poll's poll_pk.
        list.performItemClick(vote, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PollDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(poll, detail.getStringExtra("poll_pk"));
    }

    /**
     * Returns null before the tab's transaction has run; callers test it with instanceof, which is
     * false for null.
     */
    static Fragment fragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
