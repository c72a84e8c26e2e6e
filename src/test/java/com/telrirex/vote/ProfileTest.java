/*
 * Robolectric tests of the profile screens against the stub server. They cover another user's
 * profile with totals, paging, opening a poll and following; the photo screen; the user's own
 * profile tab; and deleting one of the user's polls after a confirmation dialog. The helpers click
 * a grid cell the way a tap would, check which activity was started next, and read the user's
 * polls back from the server.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrirex.vote.utils.Constant;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Another user's profile, the photo, my profile, deleting my poll. */
public class ProfileTest extends ServerTestBase {

    /** Clicks the poll at index i of a grid with a header, as a tap on its cell does. */
    static void clickPoll(GridViewWithHeaderAndFooter grid, BaseAdapter polls, int i) {
        // The grid's header rows come before the cells in item positions. Each header row counts
        // numColumns positions, so cell i sits at headerCount * numColumns + i; with one header
        // and two columns, cell 0 is position 2.
        grid.performItemClick(polls.getView(i, null, grid),
                grid.getHeaderViewCount() * grid.getNumColumns() + i, 0);
    }

    /**
     * Asserts that the next started activity is the expected screen and returns its intent for
     * checking extras.
     */
    static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    void vote(JSONObject user, String poll) {
        // Always votes for choice 1.
        call(user, "vote_poll", "user_fk", user.optString("user_pk"), "poll_fk", poll, "choice", "1");
    }

    JSONObject myPolls(JSONObject me) {
        // The user's own polls from offset 0, including user_data with total_poll.
        return call(me, "view_my_poll", "user_pk", me.optString("user_pk"), "limit_from", "0");
    }

    @Test
    public void otherProfileShowsTotalsPagesOpensPollAndFollows() {
        JSONObject ann = login("ann", "female");
        // Twelve polls by Ann: "first" is poll 1, the oldest. Bob's single vote on it makes her
        // total votes 1.
        String first = addPoll(ann, "poll 1", "vertical");
        for (int i = 2; i <= 12; i++) {
            addPoll(ann, "poll " + i, i % 2 == 0 ? "vertical" : "horizontal");
        }
        vote(login("bob", "male"), first);
        JSONObject me = signIn("me", "male");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView feed = main.findViewById(R.id.feedlistview);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        // Row 0 of the feed is Ann's newest poll, and a tap on its profile picture opens her
        // profile with her user_pk as user_fk.
        FeedFragmentTest.row(feed, 0).findViewById(R.id.profile_pic).performClick();
        Intent intent = next(main, OtherProfileActivity.class);
        assertEquals(ann.optString("user_pk"), intent.getStringExtra("user_fk"));

        OtherProfileActivity activity = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
        // The checks need the activity's GVA grid adapter, so the test waits until it exists.
        waitFor(() -> activity.GVA != null);
        assertEquals("ann", activity.profilename.getText().toString());
        assertEquals("12", activity.totalpolls.getText().toString());
        assertEquals("1", activity.totalvotes.getText().toString());
        assertEquals("follow", activity.follow_btn.getText().toString());
        assertEquals("poll 12", text(activity.GVA.getView(0, null, activity.profile_grid), R.id.title));

        // Selecting the last loaded cell brings the next page, making 12 cells with the oldest,
        // poll 1, at index 11.
        activity.profile_grid.setSelection(activity.profile_grid.getCount() - 1);
        waitFor(() -> activity.GVA.getCount() == 12);
        clickPoll(activity.profile_grid, activity.GVA, 11);
        assertEquals(first, next(activity, PollDetailActivity.class).getStringExtra("poll_pk"));

        activity.follow_btn.performClick();
        waitFor(() -> activity.follow_btn.getText().toString().equals("following"));
        assertEquals("1", call(me, "view_others_poll", "user_pk", me.optString("user_pk"),
                "other_user_fk", ann.optString("user_pk"), "limit_from", "0")
                .optJSONObject("user_data").optString("follow"));
        activity.follow_btn.performClick();
        waitFor(() -> activity.follow_btn.getText().toString().equals("follow"));
        assertEquals("0", call(me, "view_others_poll", "user_pk", me.optString("user_pk"),
                "other_user_fk", ann.optString("user_pk"), "limit_from", "0")
                .optJSONObject("user_data").optString("follow"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureOpensPhoto() throws Exception {
        JSONObject ann = login("ann", "female");
        signIn("me", "male");
        OtherProfileActivity profile = Robolectric.buildActivity(OtherProfileActivity.class,
                new Intent(context(), OtherProfileActivity.class).putExtra("user_fk", ann.optString("user_pk")))
                .setup().get();
        waitFor(() -> profile.GVA != null);
        profile.profilepic.performClick();
        Intent intent = next(profile, PhotoActivity.class);
        // The photo extra is the full URL: user_imagepath plus the user's profile_pic.
        assertEquals(Constant.user_imagepath + ann.optString("profile_pic"), intent.getStringExtra("photo"));

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        ImageView view = photo.findViewById(R.id.iv_photo);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        try (Response picture = http.newCall(new Request.Builder()
                .url(intent.getStringExtra("photo")).build()).execute()) {
            assertEquals(200, picture.code());
            int served = ImageIO.read(new ByteArrayInputStream(picture.body().bytes())).getRGB(0, 0);
            // The mask keeps only the RGB bits of the top-left pixel and drops alpha.
            assertEquals(served & 0xffffff, shown.getPixel(0, 0) & 0xffffff);
        }
        assertEquals("", text(photo.getWindow().getDecorView(), R.id.head));
        photo.findViewById(R.id.back).performClick();
        // The back button finishes the photo screen.
        assertTrue(photo.isFinishing());
    }

    /**
     * Selects tab 4, waits for the ProfileFragment to be in main_container, then for its GVA
     * adapter.
     */
    ProfileFragment profileTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(4).select();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof ProfileFragment);
        ProfileFragment tab = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        waitFor(() -> tab.GVA != null);
        return tab;
    }

    @Test
    public void myProfileShowsMyPollsAndTotalsAndOpensPollAndPhoto() {
        JSONObject me = signIn("me", "male");
        // The user has two polls. Ann votes on both and Bob on the older one, so total votes are
        // 3. Ann's own poll counts for neither total.
        String older = addPoll(me, "mine 1", "vertical");
        String newer = addPoll(me, "mine 2", "horizontal");
        JSONObject ann = login("ann", "female");
        vote(ann, older);
        vote(ann, newer);
        vote(login("bob", "male"), older);
        addPoll(ann, "not mine", "vertical");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment tab = profileTab(main);
        assertEquals("me", tab.profilename.getText().toString());
        assertEquals("2", tab.totalpolls.getText().toString());
        assertEquals("3", tab.totalvotes.getText().toString());
        assertEquals(2, tab.GVA.getCount());
        // Newest first: "mine 2" at index 0 and the older poll at index 1.
        assertEquals("mine 2", text(tab.GVA.getView(0, null, tab.profile_grid), R.id.title));

        clickPoll(tab.profile_grid, tab.GVA, 1);
        assertEquals(older, next(main, PollDetailActivity.class).getStringExtra("poll_pk"));
        tab.profilepic.performClick();
        assertEquals(Constant.user_imagepath + me.optString("profile_pic"),
                next(main, PhotoActivity.class).getStringExtra("photo"));
    }

    @Test
    public void deleteAsksFirstNoKeepsYesDeletes() {
        JSONObject me = signIn("me", "male");
        String keep = addPoll(me, "keep me", "vertical");
        addPoll(me, "drop me", "vertical");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment tab = profileTab(main);
        assertEquals(2, tab.GVA.getCount());

        // Newest first, so index 1 is "keep me". "No" in the dialog keeps it: one idle pass, then
        // both the grid and the server still count 2.
        tab.GVA.getView(1, null, tab.profile_grid).findViewById(R.id.delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals(2, tab.GVA.getCount());
        assertEquals("2", myPolls(me).optJSONObject("user_data").optString("total_poll"));

        // Index 0 is "drop me". "Yes" deletes it on the server, and the grid, the total and the
        // server list all drop to the kept poll.
        tab.GVA.getView(0, null, tab.profile_grid).findViewById(R.id.delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tab.GVA.getCount() == 1);
        assertEquals("keep me", text(tab.GVA.getView(0, null, tab.profile_grid), R.id.title));
        assertEquals("1", tab.totalpolls.getText().toString());
        JSONObject server = myPolls(me);
        assertEquals(1, server.optJSONArray("poll_data").length());
        assertEquals(keep, server.optJSONArray("poll_data").optJSONObject(0).optString("poll_pk"));
    }
}
