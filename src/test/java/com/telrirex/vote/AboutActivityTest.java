/*
 * Builds AboutActivity through create, start and resume with Robolectric. It then checks that the
 * title bar reads About plus the app name and that the description holds the expected sentence.
 * Finally it checks that tapping the back view finishes the activity.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTitleAndDescriptionAndBackCloses() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("About " + activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.head)).getText().toString());
        String about = ((TextView) activity.findViewById(R.id.about_content)).getText().toString();
        assertTrue(about.contains("Create a poll to help you make a decision"));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
