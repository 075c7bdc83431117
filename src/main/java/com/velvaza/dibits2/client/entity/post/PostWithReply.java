/*
 * Post extended with a preview list of replies and three display-only fields (height, type label,
 * type colour) that the caller sets; nothing here derives them from the post data.
 */
package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.sql.Timestamp;
import java.util.ArrayList;

public class PostWithReply extends Post {

    private ArrayList<Reply> replyOverview;
    /**
     * Display height starts at 0 and the type label at an empty string with colour 0, so a post
     * whose display fields were never set shows these defaults rather than null.
     */
    protected int heightForShow = 0;
    private String typeString = "";
    private int typeCorlor = 0;

    /**
     * Passes all base fields to Post in the order it receives them and keeps the reply list as
     * given; a null list is stored unchanged.
     */
    public PostWithReply(Integer dibitsID, Short type, String content, String photoURL, Integer replyCount, Integer coolCount, Boolean isUserCool,
                         TinyThing thing, TinyUser publisher, TinyEvent event, Timestamp published, Timestamp updated, ArrayList<Reply> replyOverview) {
        super(dibitsID, type, content, photoURL, replyCount, coolCount, isUserCool, thing, publisher, event, published, updated);
        this.replyOverview = replyOverview;
    }

    public ArrayList<Reply> getReplyOverview() {
        return replyOverview;
    }

    public void setReplyOverview(ArrayList<Reply> replyOverview) {
        this.replyOverview = replyOverview;
    }

    public int getHeightForShow() {
        return heightForShow;
    }

    public void setHeightForShow(int heightForShow) {
        this.heightForShow = heightForShow;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public int getTypeCorlor() {
        return typeCorlor;
    }

    public void setTypeCorlor(int typeCorlor) {
        this.typeCorlor = typeCorlor;
    }

}
