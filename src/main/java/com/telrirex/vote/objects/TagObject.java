/*
 * Plain in-memory holder for one tag's key, name and count as strings, plus an int bg, all filled
 * through setters.
 */
package com.telrirex.vote.objects;

public class TagObject {

    String tag_pk, tag_name, count;
    /**
     * Starts at 0 until setBg runs, while the String fields start as null.
     */
    int bg;


    public void setTag_pk(String tag_pk) {
        this.tag_pk = tag_pk;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getTag_pk() {
        return tag_pk;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
    
    public void setBg(int bg) {
        this.bg = bg;
    }

    public int getBg() {
        return bg;
    }

}
