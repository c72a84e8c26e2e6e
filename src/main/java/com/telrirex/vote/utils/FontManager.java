/*
 * Loads the icon typeface from the app's assets once per instance, then sets it, along with a
 * fixed glyph string, on the text views it is given; the glyph shows as intended only while that
 * typeface stays on the view.
 */
package com.telrirex.vote.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Puts icon glyphs from the bundled icon font on text views.
 */
public class FontManager {
    private static final String ICON_FONT = "fonts/DejaVuSans.ttf";
    private static final String BACK = "\u2190";
    private static final String DELETE = "\u2716";

    private final Typeface icons;

    public FontManager(Context context) {
        // createFromAsset throws if the font file is not found among the assets.
        icons = Typeface.createFromAsset(context.getAssets(), ICON_FONT);
    }

    /** Shows the back arrow on the title bar's back view. */
    public void setBackIcon(TextView view) {
        view.setTypeface(icons);
        view.setText(BACK);
    }

    /** Shows the delete cross on a poll's delete view. */
    public void setDeleteIcon(TextView view) {
        view.setTypeface(icons);
        view.setText(DELETE);
    }
}
