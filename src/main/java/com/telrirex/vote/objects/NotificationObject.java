/*
 * Stores one notification as a Realm record keyed by an int, holding the message, its time, the
 * sender's key, name, gender, email and picture, and a reference key, all as strings. Instances
 * come from the implicit no-argument constructor and are filled through setters, and each getter
 * returns what was last set.
 */
package com.telrirex.vote.objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NotificationObject extends RealmObject{

    /**
     * Each of these strings starts as null until its own setter runs.
     */
    private String message, created_time, email, from_user_fk, username,gender, profile_pic, ref_fk;

    public void setGender(String gender) {

        this.gender = gender;
    }
    public  void  setCreated_time(String created_time)
    {
        this.created_time = created_time;
    }

    public  void  setEmail(String email)
    {
        this.email = email;
    }
    public  void  setFrom_user_fk(String from_user_fk)
    {
        this.from_user_fk = from_user_fk;
    }
    public  void  setMessage(String message)
    {
        this.message = message;
    }
    /**
     * Realm keeps this key unique within the NotificationObject class; it reads 0 until
     * setNotification_pk runs, so two records left unset would share key 0.
     */
    @PrimaryKey
    private int notification_pk;

    public void  setNotification_pk(int notification_pk)
    {
        this.notification_pk = notification_pk;
    }
    public  void setProfile_pic(String profile_pic)
    {
        this.profile_pic = profile_pic;
    }
    public void setUsername(String username) {
        this.username = username;
    }


    public String getGender() {

        return gender;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getEmail() {
        return email;
    }

    public String getFrom_user_fk() {
        return from_user_fk;
    }

    public String getMessage() {
        return message;
    }

    public int getNotification_pk() {
        return notification_pk;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getUsername() {
        return username;

    }

    public void setRef_fk(String ref_fk) {
        this.ref_fk = ref_fk;
    }

    public String getRef_fk() {
        return ref_fk;
    }

}
