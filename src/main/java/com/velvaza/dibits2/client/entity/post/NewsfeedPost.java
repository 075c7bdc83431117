/*
 * Feed entry whose fields are all set once by its single constructor and have no setters: post id
 * and type, publisher, thing, event, content, photo, cool and reply counts, an isUserCool flag,
 * tags, timestamps and reply previews. Only getID reads a field back, returning dibitsID.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.IUnique;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.sql.Timestamp;
import java.util.ArrayList;

public class NewsfeedPost implements IUnique {
    private Integer dibitsID;
    private Short type;
    private TinyUser publisher;
    private TinyThing thing;
    private TinyEvent event;
    private String content;
    private String photoURL;
    /**
     * Primitives, so the constructor cannot receive null for them, whereas the id, type and object
     * fields may be null.
     */
    private int coolCount;
    private int replyCount;
    private boolean isUserCool;
    private ArrayList<Tag> tags;
    private Timestamp published;
    private Timestamp updated;
    private ArrayList<Reply> replyOverview;

    public NewsfeedPost(Integer dibitsID, Short type, TinyUser publisher, TinyThing thing, TinyEvent event,
                        String content, String photoURL, int coolCount, int replyCount, boolean isUserCool,
                        ArrayList<Tag> tags, Timestamp published, Timestamp updated,
                        ArrayList<Reply> replyOverview) {
        // The lists are stored as passed, so later changes made through the caller's references
        // show up here.
        this.dibitsID = dibitsID;
        this.type = type;
        this.publisher = publisher;
        this.thing = thing;
        this.event = event;
        this.content = content;
        this.photoURL = photoURL;
        this.coolCount = coolCount;
        this.replyCount = replyCount;
        this.isUserCool = isUserCool;
        this.tags = tags;
        this.published = published;
        this.updated = updated;
        this.replyOverview = replyOverview;
    }

    @Override
    public Integer getID() {
        return dibitsID;
    }

}
