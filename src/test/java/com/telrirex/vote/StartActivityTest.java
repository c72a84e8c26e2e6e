/*
 * Drives the sign-in screen and checks both the device session and the server. A filled form with
 * a gender choice stores the user and token and opens MainActivity. A user who is already stored
 * makes StartActivity finish during setup. An empty email shows a toast and stores nothing. The
 * server side is checked by calling login directly once the screen is done, and asynchronous
 * results are awaited with waitFor before any assertion.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.telrirex.vote.objects.UserObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start and sign in. */
public class StartActivityTest extends ServerTestBase {

    @Test
    public void signInStoresUserAndTokenAndOpensMain() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.signin_username)).setText("alice");
        ((EditText) activity.findViewById(R.id.signin_email)).setText("alice@example.com");
        activity.findViewById(R.id.gender_female).performClick();
        activity.findViewById(R.id.signin_btn).performClick();

        // The sign-in answer arrives asynchronously, so the test waits for the activity to finish
        // before it reads the started intent and the session.
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserObject user = new SessionManager(activity).getUser();
        assertEquals("alice", user.getUsername());
        assertEquals("female", user.getGender());
        // The token is kept twice, inside the stored UserObject and in TokenSession, and the
        // sign-in must leave both copies equal.
        assertEquals(user.getToken(), new TokenSession(activity).getToken());
        // The server signs the same email in again as the same user with that token.
        assertEquals(user.getToken(), login("alice", "female").optString("token"));
    }

    @Test
    public void storedUserSkipsTheForm() {
        signIn("bob", "male");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // There is no click and no wait here: with a user already stored, the activity is
        // finishing by the time setup() returns.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldSendsNothing() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.signin_username)).setText("carol");
        activity.findViewById(R.id.gender_male).performClick();
        // Only the username and gender are set; the email field stays empty.
        activity.findViewById(R.id.signin_btn).performClick();

        // The toast is checked right after the click with no waitFor, so the empty-field check has
        // to happen synchronously in the click handler.
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        assertNull(new SessionManager(activity).getUser());
        // No user was made on the server: the first login there still gets user_pk 1.
        assertEquals("1", login("dave", "male").optString("user_pk"));
    }
}
