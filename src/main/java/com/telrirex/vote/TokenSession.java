/*
 * Saves and reads a single "token" string in a private SharedPreferences file, using one editor
 * that is created in the constructor and reused for every write.
 */
package com.telrirex.vote;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenSession {
    SharedPreferences pref;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "PicVote_Token";
    public static final String KEY = "aa";
    SharedPreferences.Editor editor;

    public TokenSession(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setToken(String token) {
        editor.putString("token", token);
        // commit writes synchronously, so a getToken call made after setToken returns sees the new
        // value.
        editor.commit();
    }

    public String getToken() {
        // Returns an empty string when no token has been saved yet.
        return pref.getString("token", "");
    }

}
