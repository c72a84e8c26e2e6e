/*
 * Stores one two-choice poll as a Realm record keyed by poll_pk: the title, both choice texts, the
 * creator's key, name and picture, plus vote counts, percentages and the current user's answer
 * state. Counts and percentages are stored exactly as their setters receive them, and nothing here
 * computes one from the other, so the caller keeps them consistent.
 */
package com.telrirex.vote.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PollObject extends RealmObject{

    /**
     * Each string starts as null; comments_count is kept as text, unlike the int vote counts, so
     * any arithmetic on it needs parsing by the caller.
     */
    private String choice1, created_time, title, choice2, user_fk, username, profile_pic, comments_count, feed_type , follow;

    /**
     * All six ints start at 0, so an unset selected_choice or answered_poll reads the same as one
     * explicitly set to 0.
     */
    private int answered_poll, choice1_count, choice2_count, choice1_percentage, choice2_percentage, selected_choice;

    /**
     * Realm keeps poll_pk unique within PollObject only; it reads 0 until setPoll_pk runs.
     */
    @PrimaryKey
    private int poll_pk;

    /**
     * Realm needs a public no-argument constructor to create managed instances, which this
     * explicit empty one supplies.
     */
    public PollObject() {
    }

    public void  setChoice1(String choice1)
    {
        this.choice1 = choice1;
    }
    public  void  setChoice2(String choice2)
    {
        this.choice2 = choice2;
    }

    public  void  setCreated_time(String created_time)
    {
        this.created_time = created_time;
    }

    public  void  setPoll_pk(int poll_pk) {
        this.poll_pk = poll_pk;
    }

    public  void  setTitle(String title) {
        this.title = title;
    }

    public void  setUser_fk(String user_fk) {

        this.user_fk = user_fk;
    }

    public String getChoice1() {
        return choice1;
    }

    public String getChoice2() {
        return choice2;
    }

    public String getCreated_time() {
        return created_time;
    }

    public int getPoll_pk() {
        return poll_pk;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_fk() {
        return user_fk;
    }


    public void setProfile_pic(String profile_pic) {

        this.profile_pic = profile_pic;
    }

    public void setUsername(String username) {

        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setAnswered_poll(int answered_poll) {
        this.answered_poll = answered_poll;
    }

    /**
     * Stored as given: for example, counts of 3 and 1 do not turn into percentages of 75 and 25
     * unless the caller also calls both percentage setters.
     */
    public void setChoice1_percentage(int choice1_percentage) {
        this.choice1_percentage = choice1_percentage;
    }

    public void setChoice2_percentage(int choice2_percentage) {
        this.choice2_percentage = choice2_percentage;
    }

    public void setSelected_choice(int selected_choice) {

        this.selected_choice = selected_choice;
    }

    public int getAnswered_poll() {
        return answered_poll;
    }

    public int getChoice1_percentage() {
        return choice1_percentage;
    }

    public int getChoice2_percentage() {
        return choice2_percentage;
    }

    public int getSelected_choice() {
        return selected_choice;
    }


    public void setFeed_type(String feed_type) {
        this.feed_type = feed_type;
    }

    public String getFeed_type() {
        return feed_type;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getFollow() {
        return follow;
    }

    public int getChoice1_count() {
        return choice1_count;
    }

    public int getChoice2_count() {
        return choice2_count;
    }

    public void setChoice1_count(int choice1_count) {
        this.choice1_count = choice1_count;
    }

    public void setChoice2_count(int choice2_count) {
        this.choice2_count = choice2_count;
    }

    public void setComments_count(String comments_count) {
        this.comments_count = comments_count;
    }


    public String getComments_count() {
        return comments_count;
    }

}
