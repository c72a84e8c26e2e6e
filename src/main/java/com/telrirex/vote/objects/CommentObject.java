/*
 * Holds one comment on a poll as plain strings, with the author's name and picture carried next to
 * the keys; it is not a Realm model, so instances live only in memory and are filled through
 * setters after the implicit no-argument constructor.
 */
package com.telrirex.vote.objects;

public class CommentObject {
    /**
     * The fields are package-private and start as null, so each getter returns null until its
     * setter has run.
     */
    String comment;
    String created_time;
    String poll_fk;
    String user_fk;
    String username;
    String profile_pic;


    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public void setPoll_fk(String poll_fk) {
        this.poll_fk = poll_fk;
    }

    public void setUser_fk(String user_fk) {
        this.user_fk = user_fk;
    }

    public String getComment() {
        return comment;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getPoll_fk() {
        return poll_fk;
    }

    public String getUser_fk() {
        return user_fk;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getUsername() {
        return username;
    }


    public String getProfile_pic() {
        return profile_pic;
    }


}
