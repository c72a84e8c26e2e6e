/*
 * Robolectric tests of the feed tab in MainActivity, run against the stub server that
 * ServerTestBase starts. Other users' polls, votes and follows are made directly on the server
 * with login, addPoll and call. The signed-in user then acts through the UI, and each test uses
 * waitFor to let the app's answers reach the main looper. Rows are read from the list's adapter
 * through row(), so checks see what the adapter renders for a position without scrolling. Several
 * checks also read the server back to confirm what the UI sent.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.telrirex.vote.utils.Constant;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The feed tab. */
public class FeedFragmentTest extends ServerTestBase {

    /**
     * setup() takes the activity through create, start and resume, so the feed fragment sends its
     * first request here. The answer arrives later, which is why every caller follows start with a
     * waitFor on the adapter count.
     */
    MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A null convertView makes the adapter inflate a new row on each call. A row read after a
     * change therefore shows the adapter's current data, and the tests call row again instead of
     * keeping an old view.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pollFeedShowsNewestFirstAndPagesOnScroll() {
        JSONObject ann = login("ann", "female");
        // Twelve polls with alternating feed types: even i is vertical and odd i is horizontal, so
        // both kinds are in the list.
        for (int i = 1; i <= 12; i++) {
            addPoll(ann, "poll " + i, i % 2 == 0 ? "vertical" : "horizontal");
        }
        signIn("me", "male");
        MainActivity activity = start();
        ListView feed = activity.findViewById(R.id.feedlistview);

        // The first page holds 10 polls, newest first. Row 0 is poll 12 and row 9 is poll 12 - 9 =
        // poll 3.
        waitFor(() -> feed.getAdapter().getCount() == 10);
        assertEquals("poll 12", text(row(feed, 0), R.id.title));
        assertEquals("poll 3", text(row(feed, 9), R.id.title));

        // Both calls bring the last loaded row into view, which is what the test relies on to load
        // the next page. That page adds polls 2 and 1, making 12 rows with poll 1 at index 11.
        feed.smoothScrollToPosition(9);
        feed.setSelection(9);
        waitFor(() -> feed.getAdapter().getCount() == 12);
        assertEquals("poll 1", text(row(feed, 11), R.id.title));
    }

    @Test
    public void myFollowingShowsOnlyPollsOfFollowedAuthors() {
        JSONObject ann = login("ann", "female");
        JSONObject bob = login("bob", "male");
        // Ann has two polls and Bob one. Before the app starts, the user follows Ann and votes on
        // "ann one", so the following list holds one voted and one unvoted row.
        String one = addPoll(ann, "ann one", "vertical");
        addPoll(bob, "bob one", "horizontal");
        addPoll(ann, "ann two", "vertical");
        JSONObject me = signIn("me", "male");
        call(me, "follow", "user_fk", me.optString("user_pk"), "other_user_fk", ann.optString("user_pk"),
                "follow", "1");
        call(me, "vote_poll", "user_fk", me.optString("user_pk"), "poll_fk", one, "choice", "1");
        MainActivity activity = start();
        ListView feed = activity.findViewById(R.id.feedlistview);
        ListView following = activity.findViewById(R.id.feedlistview_following);
        // The main feed lists all three polls whether or not their author is followed.
        waitFor(() -> feed.getAdapter().getCount() == 3);

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> following.getAdapter().getCount() == 2);
        assertEquals(View.GONE, feed.getVisibility());
        assertEquals(View.VISIBLE, following.getVisibility());
        // Only Ann's polls appear, newest first: "ann two" is unvoted at 0 and "ann one" is voted
        // at 1.
        assertEquals("ann two", text(row(following, 0), R.id.title));
        assertEquals("ann one", text(row(following, 1), R.id.title));
        assertEquals("following", text(row(following, 1), R.id.follow_btn));
        // The view of the unvoted row, reused for the voted one, shows its bars.
        View reused = following.getAdapter().getView(1, row(following, 0), following);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.choicebar1).getVisibility());
    }

    @Test
    public void voteFromFeedShowsResultAtOnceIsStoredOnceAndThenOpensDetail() {
        JSONObject ann = login("ann", "female");
        JSONObject bob = login("bob", "male");
        // Bob votes for choice 1 first. After the user votes for choice 2 there is one vote on
        // each side: 2 votes in all, 50% each.
        String pk = addPoll(ann, "cats or dogs", "vertical");
        call(bob, "vote_poll", "user_fk", bob.optString("user_pk"), "poll_fk", pk, "choice", "1");
        JSONObject me = signIn("me", "male");
        MainActivity activity = start();
        ListView feed = activity.findViewById(R.id.feedlistview);
        waitFor(() -> feed.getAdapter().getCount() == 1);
        View row = row(feed, 0);
        // An unvoted row shows no white layer over its first choice.
        assertEquals(View.GONE, row.findViewById(R.id.white_layer1).getVisibility());

        // On an unvoted row, a tap on a choice casts the vote; the server check below finds
        // selected_choice "2".
        row.findViewById(R.id.choice2).performClick();
        // The list reuses the row's view for the voted poll: its bars come back with the results.
        row = feed.getAdapter().getView(0, row, feed);
        assertEquals(View.VISIBLE, row.findViewById(R.id.choicebar2).getVisibility());
        assertEquals("2", text(row, R.id.vote_count));
        assertEquals("50%", ((DonutProgress) row.findViewById(R.id.donut_progress1)).getText());
        assertEquals("50%", ((DonutProgress) row.findViewById(R.id.donut_progress2)).getText());
        // myvote2 marks the choice the user picked.
        assertEquals(View.VISIBLE, row.findViewById(R.id.myvote2).getVisibility());
        // The vote is sent asynchronously, so the server is polled until it reports the stored
        // choice.
        waitFor(() -> "2".equals(call(me, "view_single_poll", "poll_pk", pk)
                .optJSONObject("poll_data").optString("selected_choice")));

        // A second vote is refused; after a reload from the server the feed keeps the first one.
        assertEquals("0", call(me, "vote_poll", "user_fk", me.optString("user_pk"), "poll_fk", pk,
                "choice", "1").optString("success"));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Going to tab 1 and back to tab 0 reloads the feed from the server. The waitFor then
        // waits for that reloaded single row.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        waitFor(() -> feed.getAdapter().getCount() == 1);
        row = row(feed, 0);
        assertEquals("2", text(row, R.id.vote_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.myvote2).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.myvote1).getVisibility());

        // On a voted row, a tap on a choice opens PollDetailActivity with the poll's poll_pk
        // instead of voting again.
        row.findViewById(R.id.choice1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PollDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(pk, detail.getStringExtra("poll_pk"));
    }

    @Test
    public void followButtonSwitchesEveryRowOfTheAuthorAndIsHiddenOnOwnPolls() {
        JSONObject ann = login("ann", "female");
        addPoll(ann, "ann one", "vertical");
        addPoll(ann, "ann two", "horizontal");
        JSONObject me = signIn("me", "male");
        // The user's own poll is the newest, so it is row 0 and has no follow button. Rows 1 and 2
        // are Ann's two polls.
        addPoll(me, "mine", "vertical");
        MainActivity activity = start();
        ListView feed = activity.findViewById(R.id.feedlistview);
        waitFor(() -> feed.getAdapter().getCount() == 3);
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.follow_btn).getVisibility());
        String annPk = ann.optString("user_pk");

        // Following Ann from one row changes the button on every row of hers. The test waits on
        // row 1 and then reads row 2 directly.
        row(feed, 2).findViewById(R.id.follow_btn).performClick();
        waitFor(() -> text(row(feed, 1), R.id.follow_btn).equals("following"));
        assertEquals("following", text(row(feed, 2), R.id.follow_btn));
        // The server's follow flag is "1" after following and "0" after unfollowing.
        assertEquals("1", call(me, "view_others_poll", "other_user_fk", annPk)
                .optJSONObject("user_data").optString("follow"));

        // A click on the other row's button unfollows, and both rows go back to "follow".
        row(feed, 1).findViewById(R.id.follow_btn).performClick();
        waitFor(() -> text(row(feed, 2), R.id.follow_btn).equals("follow"));
        assertEquals("follow", text(row(feed, 1), R.id.follow_btn));
        assertEquals("0", call(me, "view_others_poll", "other_user_fk", annPk)
                .optJSONObject("user_data").optString("follow"));
    }

    @Test
    public void shareUploadsJoinedImageAndSharesTheLink() throws Exception {
        // addPoll uploads a red 40 x 30 PNG as the first image and a blue one as the second.
        String pk = addPoll(login("ann", "female"), "red or blue?", "horizontal");
        signIn("me", "male");
        MainActivity activity = start();
        ListView feed = activity.findViewById(R.id.feedlistview);
        waitFor(() -> feed.getAdapter().getCount() == 1);
        View row = row(feed, 0);
        ImageView choice1 = row.findViewById(R.id.choice1);
        ImageView choice2 = row.findViewById(R.id.choice2);
        // Both choice images must be loaded before the share button is tapped.
        waitFor(() -> choice1.getDrawable() != null && choice2.getDrawable() != null);

        row.findViewById(R.id.share_img).performClick();
        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the opengraph link with the poll id and the URL-encoded title: spaces
        // become %20 and "?" becomes %3F.
        assertEquals(Constant.share + "opengraph.php?id=" + pk + "&title=red%20or%20blue%3F",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The joined image is fetched from the share path under the poll's pk; it must exist by
        // the time the chooser has been started.
        try (Response image = http.newCall(new Request.Builder().url(Constant.share + pk + ".jpg").build())
                .execute()) {
            assertEquals(200, image.code());
            // Side by side: the 40 x 30 red first image, then the blue second one.
            BufferedImage joined = ImageIO.read(image.body().byteStream());
            // Width 80 is the two 40-pixel images side by side, and height 30 is their common
            // height. Pixel (3, 3) falls in the red left half and (76, 3) in the blue right half.
            // The > 200 thresholds allow for JPEG loss.
            assertEquals(80, joined.getWidth());
            assertEquals(30, joined.getHeight());
            assertTrue(new Color(joined.getRGB(3, 3)).getRed() > 200);
            assertTrue(new Color(joined.getRGB(76, 3)).getBlue() > 200);
        }
    }
}
