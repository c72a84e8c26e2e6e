/*
 * Plain in-memory holder for one user's key, name, email, picture, gender, post count and token,
 * all as strings; it does not extend RealmObject, so Realm does not persist it.
 */
package com.telrirex.vote.objects;

public class UserObject {

    /**
     * Every field starts as null, and post_count is text, so a caller that needs a number parses
     * it and handles null first.
     */
    String username, user_pk, email, profile_pic, gender, post_count, token;

    public void setUsername(String username) {

        this.username = username;
    }

    public void setProfile_pic(String profile_pic) {

        this.profile_pic = profile_pic;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public void setUser_pk(String user_pk) {

        this.user_pk = user_pk;
    }

    public String getEmail() {
        return email;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_pk() {
        return user_pk;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPost_count(String post_count) {
        this.post_count = post_count;
    }

    public String getPost_count() {
        return post_count;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
