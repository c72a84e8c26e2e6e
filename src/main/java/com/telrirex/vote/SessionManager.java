/*
 * Keeps the logged-in user in the app's private SharedPreferences file, named after the app_name
 * string. The whole UserObject is stored as Gson JSON under the "user" key; setUser and clearall
 * write it with commit, and getUser parses it back.
 */
package com.telrirex.vote;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telrirex.vote.objects.UserObject;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public static final String KEY = "aa";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(_context.getString(R.string.app_name), PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setUser(UserObject user){
        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString("user",json);
        // commit writes synchronously, so the stored user is saved before setUser returns.
        editor.commit();
    }

    public UserObject getUser(){
        Gson gson = new Gson();
        String json = pref.getString("user","");
        UserObject user = gson.fromJson(json, UserObject.class);
        return  user;
    }

    public void clearall(){
        // clear removes every key in this preferences file, not only "user".
        editor.clear();
        editor.commit();
    }


}
