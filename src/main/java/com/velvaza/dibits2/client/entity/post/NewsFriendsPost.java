/*
 * Mutable feed entry for a post, holding its publisher, linked thing and event, content, photo and
 * size, re-counts, reply count, location, timestamps and a list of reply previews. Numeric fields
 * are boxed Integers but their getters return int and map null to 0, so callers never see a null
 * count. The eleven-argument constructor fills only part of the fields and leaves photo size, the
 * four re-counts and location to setters. toString dumps the declared fields through reflection.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.IUnique;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.MiniUser;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;

public class NewsFriendsPost implements IUnique {
    private Integer dibitsID;
    private Short type;
    private MiniUser publisher;
    private TinyThing thing;
    private TinyEvent event;
    private String content;
    private String photoURL;
    /**
     * Boxed so an unset size is null inside the object; getPhotoWidth and getPhotoHeight turn that
     * into 0.
     */
    private Integer photoWidth;
    private Integer photoHeight;
    private Integer reLike;
    private Integer reWant;
    private Integer reHave;
    private Integer reHate;
    private Integer replyCount;
    private String location;
    private Timestamp published;
    private Timestamp updated;
    private ArrayList<Reply> replyOverview;

    public Integer getDibitsID() {
        return dibitsID;
    }

    public void setDibitsID(Integer dibitsID) {
        this.dibitsID = dibitsID;
    }

    public Short getType() {
        return type;
    }

    public void setType(Short type) {
        this.type = type;
    }

    public MiniUser getPublisher() {
        return publisher;
    }

    public void setPublisher(MiniUser publisher) {
        this.publisher = publisher;
    }

    public TinyThing getThing() {
        return thing;
    }

    public void setThing(TinyThing thing) {
        this.thing = thing;
    }

    public TinyEvent getEvent() {
        return event;
    }

    public void setEvent(TinyEvent event) {
        this.event = event;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public int getPhotoWidth() {
        // Null maps to 0: after the eleven-argument constructor, which never sets the width, this
        // returns 0.
        return photoWidth == null ? 0 : photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        // The int argument is autoboxed, so once set through here the field is never null again.
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight == null ? 0 : photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    public int getReLike() {
        return reLike == null ? 0 : reLike;
    }

    public void setReLike(int reLike) {
        this.reLike = reLike;
    }

    public int getReWant() {
        return reWant == null ? 0 : reWant;
    }

    public void setReWant(int reWant) {
        this.reWant = reWant;
    }

    public int getReHave() {
        return reHave == null ? 0 : reHave;
    }

    public void setReHave(int reHave) {
        this.reHave = reHave;
    }

    public int getReHate() {
        return reHate == null ? 0 : reHate;
    }

    public void setReHate(int reHate) {
        this.reHate = reHate;
    }

    public int getReplyCount() {
        // Not null after the eleven-argument constructor, because it takes replyCount as an int;
        // only the no-argument constructor leaves it null, reported here as 0.
        return replyCount == null ? 0 : replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Timestamp getPublished() {
        return published;
    }

    public void setPublished(Timestamp published) {
        this.published = published;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public ArrayList<Reply> getReplyOverview() {
        return replyOverview;
    }

    public void setReplyOverview(ArrayList<Reply> replyOverview) {
        this.replyOverview = replyOverview;
    }

    @Override
    public String toString() {
        // Lists only the fields declared by the runtime class, one "name = value" line each, in
        // the order getDeclaredFields returns them; inherited fields are left out.
        try {
            Field[] fields = this.getClass().getDeclaredFields();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].getName();
                // Field.get reads this class's private fields without setAccessible because the
                // call is made from inside the class that declares them.
                Object value = fields[i].get(this);
                sb.append(fieldName + " = " + value);
                sb.append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            // Any reflection failure is printed and the method falls through to return null
            // instead of a string.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets eleven fields; photo width and height, the four re-counts and location stay null, so
     * their getters report 0 or null.
     */
    public NewsFriendsPost(Integer dibitsID, Short type, MiniUser
            publisher, TinyThing thing, TinyEvent event, String
                                   content, String photoURL, int replyCount,Timestamp published
            , Timestamp updated, ArrayList<Reply> replyOverview) {
        this.dibitsID = dibitsID;
        this.type = type;
        this.publisher = publisher;
        this.thing = thing;
        this.event = event;
        this.content = content;
        this.photoURL = photoURL;
        this.replyCount=replyCount;
        this.published=published;
        this.updated = updated;
        this.replyOverview = replyOverview;
    }

    /**
     * Leaves every field null; the int getters then report 0.
     */
    public NewsFriendsPost() {
    }


    @Override
    public Integer getID() {
        return dibitsID;
    }
}
