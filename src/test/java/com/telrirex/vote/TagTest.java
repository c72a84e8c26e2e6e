/*
 * Covers the tags grid and the list of polls for one tag. openTags builds MainActivity, taps its
 * tags entry and checks that the intent targets TagActivity. It then starts TagActivity with that
 * same intent and waits until the grid holds two tiles. tap builds a cell through the adapter,
 * clicks it and returns the intent the click started. Both tests add polls with addPoll, whose
 * trailing arguments are tag names. They then sign in a viewer and check tile text, palette
 * colours, paging and the extras passed on.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The tags screen and the polls of a tag. */
public class TagTest extends ServerTestBase {

    /** Opens TagActivity from the main screen's entry, with the intent the entry sends. */
    TagActivity openTags() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_tags).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), intent.getComponent().getClassName());
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.tag_grid);
        // Both tests create exactly two distinct tags, art and food, so this wait suits only data
        // with that count; any other count would never satisfy it.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        return activity;
    }

    /** Taps the cell at the position (these grids have no header) and returns the intent it sends. */
    static Intent tap(GridView grid, int position, android.app.Activity activity) {
        // getView with a null convertView inflates a fresh cell. Passing it together with the
        // position and row id 0 runs the grid's item click listener the way a real tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tagTilesShowTagsInPaletteColoursAndOpenTheirPolls() {
        JSONObject ann = login("ann", "female");
        addPoll(ann, "first", "vertical", "art", "food");
        addPoll(ann, "second", "vertical", "art");
        signIn("me", "male");
        TagActivity activity = openTags();
        GridView grid = activity.findViewById(R.id.tag_grid);

        for (int i = 0; i < 2; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            // art is on both of ann's polls and food on only the first, and the test expects art
            // at position 0 and food at 1.
            assertEquals(i == 0 ? "art" : "food", text(tile, R.id.title));
            int colour = ((ColorDrawable) tile.findViewById(R.id.bgll).getBackground()).getColor();
            // Each palette entry is parsed with Color.parseColor and compared with the tile's
            // colour, so any colour from RandomColors passes, not one fixed colour.
            assertTrue(activity.RandomColors.stream().anyMatch(c -> Color.parseColor(c) == colour));
        }

        Intent search = tap(grid, 1, activity);
        assertEquals(TagSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("food", search.getStringExtra("tag"));
    }

    @Test
    public void tagSearchShowsOnlyThatTagsPollsPagesAndOpensDetail() {
        JSONObject ann = login("ann", "female");
        for (int i = 1; i <= 12; i++) {
            // Adds twelve art polls, horizontal for odd i and vertical for even i, and then one
            // food poll that must never appear in the art list.
            addPoll(ann, "art " + i, i % 2 == 0 ? "vertical" : "horizontal", "art");
        }
        addPoll(ann, "food only", "vertical", "food");
        signIn("me", "male");
        TagActivity tags = openTags();
        Intent intent = tap(tags.findViewById(R.id.tag_grid), 0, tags);
        TagSearchActivity activity = Robolectric.buildActivity(TagSearchActivity.class, intent).setup().get();
        assertEquals("art", ((TextView) activity.findViewById(R.id.head)).getText().toString());
        GridView grid = activity.findViewById(R.id.profilegrid);
        // The first page holds 10 of the 12 art polls.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

        Intent detail = tap(grid, 1, activity);
        assertEquals(PollDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The list is newest first, so position 0 is art 12 and position 1 is art 11. art 11 was
        // the eleventh poll added, which matches poll_pk "11".
        assertEquals("11", detail.getStringExtra("poll_pk"));

        // Selecting the last loaded cell (index 9) triggers the next page, which brings the count
        // to 12.
        grid.setSelection(9);
        waitFor(() -> grid.getAdapter().getCount() == 12);
        for (int i = 0; i < 12; i++) {
            // The order stays newest first across both pages: position i shows art (12 - i), for
            // example 0 → art 12 and 11 → art 1.
            assertEquals("art " + (12 - i), text(grid.getAdapter().getView(i, null, grid), R.id.title));
        }
    }
}
