/*
 * Tests the trending tab, which is tab index 1 of MainActivity. Polls are shown in a
 * GridViewWithHeaderAndFooter whose header holds a HorizontalListView strip of top users. The
 * header takes one adapter slot per column, so poll positions are offset by that amount, which
 * polls() subtracts. The first page shows 10 polls ordered by votes, and selecting the last cell
 * loads the next page.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListAdapter;

import com.telrirex.vote.utils.HorizontalListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The trending tab. */
public class TrendFragmentTest extends ServerTestBase {

    @Test
    public void mostVotedFirstTopUsersTapsAndPaging() {
        JSONObject ann = login("ann", "female");
        JSONObject bob = login("bob", "male");
        JSONObject me = signIn("me", "male");
        String hot = addPoll(bob, "hot", "vertical");
        String warm = addPoll(ann, "warm", "horizontal");
        for (int i = 1; i <= 10; i++) {
            addPoll(ann, "cold " + i, "vertical");
        }
        // hot ends with 2 votes, warm with 1 and the ten cold polls with 0. The expected order is
        // hot, warm, then the cold polls newest first, starting with cold 10.
        vote(ann, hot);
        vote(me, hot);
        vote(me, warm);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // The fragment's views exist only after the tab switch, so the grid is looked up only once
        // it appears.
        waitFor(() -> activity.findViewById(R.id.profilegrid) != null);
        GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.profilegrid);
        waitFor(() -> grid.getAdapter() != null && polls(grid) == 10);
        // The header takes the first row of cells: one per column.
        int header = grid.getHeaderViewCount() * grid.getNumColumns();
        ListAdapter cells = grid.getAdapter();
        assertEquals("hot", text(cells.getView(header, null, grid), R.id.title));
        assertEquals("2", text(cells.getView(header, null, grid), R.id.vote_count));
        assertEquals("warm", text(cells.getView(header + 1, null, grid), R.id.title));
        assertEquals("cold 10", text(cells.getView(header + 2, null, grid), R.id.title));

        HorizontalListView strip = grid.findViewById(R.id.horizontallist);
        assertEquals(2, strip.getChildCount());
        // bob, whose one poll got two votes, comes before ann, whose eleven polls got one vote
        // between them. me posted nothing and is absent from the strip.
        assertEquals("bob", text(strip.getChildAt(0), R.id.username));
        assertEquals("ann", text(strip.getChildAt(1), R.id.username));
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.optString("user_pk"), profile.getStringExtra("user_fk"));

        // header + 1 is warm, so warm's poll_pk must come back in the extra.
        grid.performItemClick(cells.getView(header + 1, null, grid), header + 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PollDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(warm, detail.getStringExtra("poll_pk"));

        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> polls(grid) == 12);
        // After the second page, header + 11 is the last of the 12 polls: cold 1, the oldest of
        // the zero-vote polls.
        assertEquals("cold 1", text(grid.getAdapter().getView(header + 11, null, grid), R.id.title));
    }

    @Test
    public void laterPagesLeaveTheTopUsersStripAsShown() {
        JSONObject me = signIn("me", "male");
        for (int i = 1; i <= 12; i++) {
            // Twelve users each post one poll and me votes once on each, so all twelve tie with
            // one vote.
            vote(me, addPoll(login("user" + i, "female"), "poll " + i, "vertical"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        waitFor(() -> activity.findViewById(R.id.profilegrid) != null);
        GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.profilegrid);
        waitFor(() -> grid.getAdapter() != null && polls(grid) == 10);
        HorizontalListView strip = grid.findViewById(R.id.horizontallist);
        assertEquals(10, strip.getChildCount());

        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(() -> polls(grid) == 12);
        // Loading page two leaves the strip's adapter at 10 entries, although twelve users have
        // posts.
        assertEquals(10, strip.getAdapter().getCount());
    }

    void vote(JSONObject user, String poll) {
        // Always casts choice "1", in the name of the given user.
        call(user, "vote_poll", "user_fk", user.optString("user_pk"), "poll_fk", poll, "choice", "1");
    }

    static int polls(GridViewWithHeaderAndFooter grid) {
        // Subtracts the header's slots from the adapter count. For example, with one header and 2
        // columns, 12 cells means 10 polls.
        return grid.getAdapter().getCount() - grid.getHeaderViewCount() * grid.getNumColumns();
    }
}
