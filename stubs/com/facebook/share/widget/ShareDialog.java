// Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK, not rebuilt):
// hands the link to the system share chooser instead of Facebook.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

/** Shares a link as plain text through whatever app the user picks. */
public class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        // Unlike the Facebook SDK, which opens its own share dialog, this sends the link as text
        // to the system chooser.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (content.getContentUrl() != null) {
            send.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        }
        activity.startActivity(Intent.createChooser(send, null));
    }
}
