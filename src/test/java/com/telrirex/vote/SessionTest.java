/*
 * Checks, under Robolectric, that SessionManager and TokenSession keep their values through the
 * application context. A fresh context starts with no user and an empty token. Values written by
 * one instance are read back by new instances, and clearall removes the stored user.
 */
package com.telrirex.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telrirex.vote.objects.UserObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session calls. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void storesReadsAndClearsUserAndToken() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(new SessionManager(context).getUser());
        assertEquals("", new TokenSession(context).getToken());

        UserObject user = new UserObject();
        user.setUser_pk("7");
        user.setUsername("ann");
        user.setToken("abc");
        new SessionManager(context).setUser(user);
        new TokenSession(context).setToken("abc");

        // A new instance is used for every read, so these values must come from storage shared
        // through the context, not from fields of the instance that wrote them.
        UserObject read = new SessionManager(context).getUser();
        assertEquals("7", read.getUser_pk());
        assertEquals("ann", read.getUsername());
        assertEquals("abc", read.getToken());
        assertEquals("abc", new TokenSession(context).getToken());

        new SessionManager(context).clearall();
        assertNull(new SessionManager(context).getUser());
    }
}
