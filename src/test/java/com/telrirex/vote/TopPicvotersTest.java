/*
 * Checks the top-voters screen reached from MainActivity's open_top entry. Users are listed by how
 * many polls they posted, highest first. Each cell shows the name and an "N Posts" count. Tapping
 * a cell opens OtherProfileActivity with that user's user_pk as the user_fk extra.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Top voters. */
public class TopPicvotersTest extends ServerTestBase {

    @Test
    public void usersWithMostPostsFirstAndTapOpensProfile() {
        JSONObject ann = login("ann", "female");
        JSONObject bob = login("bob", "male");
        signIn("me", "male");
        // bob posts first but only once, while ann posts three times afterwards. The expected
        // order ann (3), bob (1), me (0) therefore follows post counts, not the order in which
        // polls were created.
        addPoll(bob, "b1", "vertical");
        for (int i = 1; i <= 3; i++) {
            addPoll(ann, "a" + i, "vertical");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_top).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TopPicvoters.class.getName(), intent.getComponent().getClassName());
        TopPicvoters activity = Robolectric.buildActivity(TopPicvoters.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.profilegrid);
        waitFor(() -> grid.getAdapter().getCount() == 3);

        String[][] expected = {{"ann", "3 Posts"}, {"bob", "1 Posts"}, {"me", "0 Posts"}};
        for (int i = 0; i < 3; i++) {
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(expected[i][0], text(cell, R.id.profile_name));
            assertEquals(expected[i][1], text(cell, R.id.posts_num));
        }

        // Position 1 is bob, so the extra must carry bob's user_pk.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.optString("user_pk"), profile.getStringExtra("user_fk"));
    }
}
