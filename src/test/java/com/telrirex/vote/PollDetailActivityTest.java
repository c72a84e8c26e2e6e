/*
 * Robolectric tests of PollDetailActivity against the stub server. The tests cover vote counts by
 * gender, voting (including a send that fails), comments and following. Polls, votes and comments
 * by other users are set up on the server first. The activity is then opened through open(), and
 * results are checked both on its public view fields and through single(), which reads the poll
 * back from the server.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telrirex.vote.utils.Constant;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The poll detail. */
public class PollDetailActivityTest extends ServerTestBase {

    /**
     * Builds the activity from the intent and waits until its comment list can be found, so
     * callers can read its views.
     */
    static PollDetailActivity open(Intent intent) {
        PollDetailActivity activity = Robolectric.buildActivity(PollDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.comment_list) != null);
        return activity;
    }

    PollDetailActivity open(String pollPk) {
        // The poll to show travels as the "poll_pk" extra.
        return open(new Intent(context(), PollDetailActivity.class).putExtra("poll_pk", pollPk));
    }

    /** The comment row at index i, below the poll header. */
    static View comment(ListView list, int i) {
        // Header views take the first adapter positions, so comment i is at position header count
        // + i; with one header, comment 0 is at position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    JSONObject single(JSONObject user, String pollPk) {
        // Reads the poll as the given user, which includes that user's selected_choice and the
        // comments.
        return call(user, "view_single_poll", "user_pk", user.optString("user_pk"), "poll_pk", pollPk);
    }

    @Test
    public void votedPollInFeedOpensDetailWithCountsAndComments() {
        JSONObject ann = login("ann", "female");
        String poll = addPoll(ann, "cats or dogs", "horizontal");
        JSONObject bob = login("bob", "male");
        // Choice 1 gets Bob and the user (both male) and choice 2 gets Ann (female). That gives
        // totals of 2 and 1, males 2/0 and females 0/1.
        call(bob, "vote_poll", "user_fk", bob.optString("user_pk"), "poll_fk", poll, "choice", "1");
        call(ann, "vote_poll", "user_fk", ann.optString("user_pk"), "poll_fk", poll, "choice", "2");
        call(bob, "add_comment", "user_fk", bob.optString("user_pk"), "poll_fk", poll, "comment", "dogs!");
        JSONObject me = signIn("me", "male");
        call(me, "vote_poll", "user_fk", me.optString("user_pk"), "poll_fk", poll, "choice", "1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.findViewById(R.id.feedlistview);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1);
        // The user has already voted, so a tap on a choice in the feed opens the detail.
        FeedFragmentTest.row(feed, 0).findViewById(R.id.choice1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(poll, next.getStringExtra("poll_pk"));

        PollDetailActivity activity = open(next);
        assertEquals("cats or dogs", activity.title.getText().toString());
        assertEquals("Total votes : 2", activity.total_votes1.getText().toString());
        assertEquals("Total votes : 1", activity.total_votes2.getText().toString());
        assertEquals("Male voted: 2", activity.male_votes1.getText().toString());
        assertEquals("Female voted: 0", activity.female_votes1.getText().toString());
        assertEquals("Male voted: 0", activity.male_votes2.getText().toString());
        assertEquals("Female voted: 1", activity.female_votes2.getText().toString());

        ListView list = activity.findViewById(R.id.comment_list);
        // The adapter holds the headers plus the single comment.
        assertEquals(list.getHeaderViewsCount() + 1, list.getAdapter().getCount());
        View row = comment(list, 0);
        assertEquals("bob", text(row, R.id.username_tv));
        assertEquals("dogs!", text(row, R.id.desc));
        String time = single(me, poll).optJSONArray("comments").optJSONObject(0).optString("created_time");
        assertFalse(time.isEmpty());
        // The row shows the server's created_time string as it is.
        assertEquals(time, text(row, R.id.created_time));
    }

    @Test
    public void voteReloadsWithServerCounts() throws Exception {
        JSONObject ann = login("ann", "female");
        String poll = addPoll(ann, "tea or coffee", "vertical");
        call(ann, "vote_poll", "user_fk", ann.optString("user_pk"), "poll_fk", poll, "choice", "2");
        JSONObject me = signIn("me", "male");
        PollDetailActivity activity = open(poll);
        // Ann voted for choice 2, so choice 1 starts at 0.
        assertEquals("Total votes : 0", activity.total_votes1.getText().toString());

        // A vote that never reaches the server leaves the poll open to vote on.
        String api = Constant.main;
        // Port 0 gets a free port. Once the socket closes at the end of the try, nothing listens
        // on that port and the vote cannot connect. The test relies on the click building its URL
        // before Constant.main is restored on the next line.
        try (ServerSocket closed = new ServerSocket(0)) {
            Constant.main = "http://localhost:" + closed.getLocalPort() + "/api/";
        }
        activity.choice1.performClick();
        Constant.main = api;
        waitFor(() -> "The vote could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        // No request may still be running when the server is checked.
        waitForAnswers();
        // A selected_choice of "0" means no vote was stored, so the poll can still be voted on.
        assertEquals("0", single(me, poll).optJSONObject("poll_data").optString("selected_choice"));

        activity.choice1.performClick();
        // After the second click, both sides have one vote (Ann's and the user's): 2 in total, 50%
        // each.
        waitFor(() -> activity.total_votes1.getText().toString().equals("Total votes : 1"));
        assertEquals("Total votes : 1", activity.total_votes2.getText().toString());
        assertEquals("2", activity.vote_count.getText().toString());
        assertEquals("50%", activity.donut_progress1.getText());
        assertEquals("50%", activity.donut_progress2.getText());
        assertEquals("1", single(me, poll).optJSONObject("poll_data").optString("selected_choice"));
    }

    @Test
    public void commentReloadsScrolledToItAndEmptyBoxSendsNothing() {
        JSONObject ann = login("ann", "female");
        String poll = addPoll(ann, "sea or hills", "horizontal");
        for (String text : new String[] {"one", "two"}) {
            call(ann, "add_comment", "user_fk", ann.optString("user_pk"), "poll_fk", poll, "comment", text);
        }
        JSONObject me = signIn("me", "male");
        PollDetailActivity activity = open(poll);

        // A send with an empty box; the waitFor idles the looper once, and the server must still
        // hold only Ann's two comments.
        activity.send_btn.performClick();
        waitFor(() -> true);
        assertEquals(2, single(me, poll).optJSONArray("comments").length());

        activity.comment_text.setText("hills, surely");
        activity.send_btn.performClick();
        // Three comments follow the headers: Ann's two and the new one at index 2.
        waitFor(() -> activity.comment_list.getAdapter().getCount() == activity.comment_list.getHeaderViewsCount() + 3);
        ListView list = activity.comment_list;
        assertEquals("hills, surely", text(comment(list, 2), R.id.desc));
        assertEquals("me", text(comment(list, 2), R.id.username_tv));
        // The list is left selected on its last position, so the new comment is in view.
        assertEquals(list.getCount() - 1, list.getSelectedItemPosition());
        assertEquals("hills, surely",
                single(me, poll).optJSONArray("comments").optJSONObject(2).optString("comment"));
    }

    @Test
    public void followButtonFollowsAndUnfollows() {
        JSONObject ann = login("ann", "female");
        String poll = addPoll(ann, "up or down", "vertical");
        JSONObject me = signIn("me", "male");
        PollDetailActivity activity = open(poll);
        assertEquals("follow", activity.follow_btn.getText().toString());

        activity.follow_btn.performClick();
        waitFor(() -> activity.follow_btn.getText().toString().equals("following"));
        assertEquals("1", othersFollow(me, ann));

        activity.follow_btn.performClick();
        waitFor(() -> activity.follow_btn.getText().toString().equals("follow"));
        assertEquals("0", othersFollow(me, ann));
    }

    /**
     * Reads the server's follow flag from the user towards the other user: "1" when following and
     * "0" when not.
     */
    String othersFollow(JSONObject me, JSONObject other) {
        return call(me, "view_others_poll", "user_pk", me.optString("user_pk"),
                "other_user_fk", other.optString("user_pk"), "limit_from", "0")
                .optJSONObject("user_data").optString("follow");
    }
}
