/*
 * Summary record of a post whose identity for IUnique is its dibitsID. It holds photo URLs for
 * several views, text, publisher and thing names, a publish time and several counters, all as
 * boxed types that stay null until assigned. Only dibitsID, oriID and thingID can be changed
 * through this class; every other field is exposed read-only through its getter.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.IUnique;

import java.sql.Timestamp;

public class PostOverview implements IUnique {
    private String photoURL_dialog;
    private Integer dibitsID;
    private String photoURL_viewer;
    private String photoURL_head;
    private String photoURL;
    private String content;
    private String userName;
    private Short type;
    private String thingName;
    private Integer thingID;
    private Timestamp published;
    private Integer coolCount;
    private Integer replyCount;
    private Integer reLikeCount;
    private Integer reHateCount;

    public Integer getDibitsID() {
        return dibitsID;
    }

    public void setDibitsID(Integer dibitsID) {
        this.dibitsID = dibitsID;
    }

    /**
     * Protected, so subclasses and classes in this package can read or set it directly as well as
     * through the accessors; like the other fields it defaults to null.
     */
    protected Integer oriID;

    public Integer getOriID() {
        return oriID;
    }

    public void setOriID(Integer oriID) {
        this.oriID = oriID;
    }

    /**
     * Returns the same value as getDibitsID, so setDibitsID also changes the identity reported
     * through IUnique.
     */
    @Override
    public Integer getID(){
        return dibitsID;
    }

    public Short getType() {
        return type;
    }

    public Integer getThingID() {
        return thingID;
    }

    public void setThingID(Integer thingID) {
        this.thingID = thingID;
    }

    public String getThingName() {
        return thingName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getPhotoURL_viewer() {
        return photoURL_viewer;
    }

    public String getPhotoURL_head() {
        return photoURL_head;
    }

    public String getPhotoURL_dialog() {
        return photoURL_dialog;
    }

    public String getContent() {
        return content;
    }


    public Timestamp getPublished() {
        return published;
    }

    public Integer getCoolCount() {
        return coolCount;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public Integer getReLikeCount() {
        return reLikeCount;
    }

    public Integer getReHateCount() {
        return reHateCount;
    }
}
