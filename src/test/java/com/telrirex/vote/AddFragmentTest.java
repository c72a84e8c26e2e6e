/*
 * Drives the add tab of MainActivity through its steps, read from the stepper indicator: choosing
 * a layout, picking two images, the preview with its title, then tags and upload. Helpers from
 * ServerTestBase set up users and polls and query the server, so each test checks both what the
 * screen shows and what was stored. Native graphics mode makes image decoding real, so preview
 * bitmap sizes can be asserted.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.badoualy.stepperindicator.StepperIndicator;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Add a poll, in the graphics mode of the app's host. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFragmentTest extends ServerTestBase {

    MainActivity activity;

    /** Opens the add tab, chooses the vertical layout, picks two images and goes to the preview. */
    void openAddAndPreview() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Fragment changes commit later, so the test waits until the add tab's views exist before
        // tapping them.
        waitFor(() -> activity.findViewById(R.id.select_vertical_grid) != null);
        activity.findViewById(R.id.select_vertical_grid).performClick();
        pick(R.id.pickimage1_vertical, Color.RED);
        pick(R.id.pickimage2_vertical, Color.BLUE);
        activity.findViewById(R.id.done).performClick();
        assertEquals(2, step());
    }

    /** Taps a pick button and answers the chooser with a PNG file, as the system would. */
    void pick(int button, Color color) throws Exception {
        activity.findViewById(button).performClick();
        // The pick button is expected to start a chooser whose wrapped intent is
        // ACTION_GET_CONTENT; the shadow returns that started intent so that a result can be faked
        // for it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File file = File.createTempFile("pick", ".png", activity.getCacheDir());
        Files.write(file.toPath(), png(color));
        // The result is delivered to the activity, and MainActivity.onActivityResult passes it on
        // to its fragments.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The pick button hiding is taken as the sign that the image was loaded.
        waitFor(() -> activity.findViewById(button).getVisibility() == View.GONE);
    }

    int step() {
        return ((StepperIndicator) activity.findViewById(R.id.mStepsView)).getCurrentStep();
    }

    void title(String title) {
        ((TextView) activity.findViewById(R.id.titlequestion)).setText(title);
    }

    void addTag(String tag) {
        ((TextView) activity.findViewById(R.id.text_tag)).setText(tag);
        activity.findViewById(R.id.btn_add_tag).performClick();
    }

    TagContainerLayout chosen() {
        return activity.findViewById(R.id.tagcontainerLayout1);
    }

    @Test
    public void addedPollWithTagsIsUploadedAndShownInTheFeed() throws Exception {
        // The earlier poll's two tags are what the suggestions container is expected to show; the
        // first of them, art, is the one picked later.
        addPoll(login("ann", "female"), "old poll", "vertical", "art", "food");
        JSONObject me = signIn("me", "male");
        openAddAndPreview();
        TagContainerLayout suggestions = activity.findViewById(R.id.tagcontainerLayout2);
        waitFor(() -> suggestions.getChildCount() == 2);

        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview1_vertical))
                .getDrawable()).getBitmap();
        // The vertical layout's preview is expected to be exactly twice as wide as it is tall.
        assertEquals(preview.getHeight() * 2, preview.getWidth());

        title("Cats or dogs");
        activity.findViewById(R.id.done).performClick();
        assertEquals(3, step());
        addTag("pets");
        suggestions.getChildAt(0).performClick();
        // The typed tag comes first, and the tapped suggestion is appended after it.
        assertEquals("[pets, art]", chosen().getTags().toString());

        activity.findViewById(R.id.done).performClick();
        waitFor(() -> activity.findViewById(R.id.feedlistview) != null);
        ListView feed = activity.findViewById(R.id.feedlistview);
        // The upload is expected to bring back the feed tab with two polls, the new one first.
        waitFor(() -> feed.getAdapter().getCount() == 2);
        assertTrue(((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(0).isSelected());
        assertEquals("Cats or dogs", text(feed.getAdapter().getView(0, null, feed), R.id.title));

        // The server side is checked too: the new tag finds only this poll, with its title, layout
        // and owner, and art is now counted on both polls.
        JSONArray pets = call(me, "view_search_tag_poll", "user_pk", me.optString("user_pk"),
                "tag", "pets", "limit_from", "0").getJSONArray("poll_data");
        assertEquals(1, pets.length());
        assertEquals("Cats or dogs", pets.getJSONObject(0).optString("title"));
        assertEquals("vertical", pets.getJSONObject(0).optString("feed_type"));
        assertEquals(me.optString("user_pk"), pets.getJSONObject(0).optString("user_fk"));
        JSONObject art = call(me, "get_tags_polls", "user_pk", me.optString("user_pk"))
                .getJSONArray("tags").getJSONObject(0);
        assertEquals("art", art.optString("singletag"));
        assertEquals("2", art.optString("count"));
    }

    @Test
    public void imagesPickedInOneLayoutAreNotTakenForTheOther() throws Exception {
        signIn("me", "male");
        openAddAndPreview();
        // Two steps back return to the layout choice. Horizontal then refuses done at step 1,
        // because only the vertical pick buttons were used.
        activity.findViewById(R.id.goback).performClick();
        activity.findViewById(R.id.goback).performClick();
        activity.findViewById(R.id.select_horizontal_grid).performClick();
        activity.findViewById(R.id.done).performClick();
        assertEquals("Select the images", ShadowToast.getTextOfLatestToast());
        assertEquals(1, step());

        activity.findViewById(R.id.goback).performClick();
        // Going back to vertical reaches the preview without picking again, so the earlier picks
        // were kept for that layout.
        activity.findViewById(R.id.select_vertical_grid).performClick();
        activity.findViewById(R.id.done).performClick();
        assertEquals(2, step());
    }

    @Test
    public void shortTitleAndSixthTagAreRefused() throws Exception {
        JSONObject me = signIn("me", "male");
        openAddAndPreview();

        // Per the asserts below, a three-letter title is refused at the preview and a four-letter
        // one is accepted.
        title("Cat");
        activity.findViewById(R.id.done).performClick();
        assertEquals("Enter the title for the poll", ShadowToast.getTextOfLatestToast());
        assertEquals(2, step());

        title("Cats");
        activity.findViewById(R.id.done).performClick();
        assertEquals(3, step());
        // Six tags are tried; the last is refused with a toast, and five chips remain.
        for (int i = 1; i <= 6; i++) {
            addTag("tag" + i);
        }
        assertEquals("You cannot add more than 5 tags", ShadowToast.getTextOfLatestToast());
        assertEquals(5, chosen().getChildCount());

        // The title is checked again at the last step, so shortening it after the preview still
        // stops the upload.
        title("Cat");
        activity.findViewById(R.id.done).performClick();
        assertEquals("Enter the title for the poll", ShadowToast.getTextOfLatestToast());
        // Any request the app had started would still be running until the server stored it.
        waitForAnswers();
        // With no poll stored for this user, the refused upload is shown never to have reached the
        // server.
        assertEquals(0, call(me, "view_all_poll", "user_pk", me.optString("user_pk"), "limit_from", "0")
                .getJSONArray("poll_data").length());
    }
}
