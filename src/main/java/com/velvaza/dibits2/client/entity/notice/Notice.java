/*
 * Describes one notification: its sender, related post, type code, text, publish time and a thing
 * name, each exposed through a getter only. The nested Type class lists the short codes defined
 * for the notice type, grouped by the action involved.
 */
package com.velvaza.dibits2.client.entity.notice;

import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.user.User;

import java.sql.Timestamp;

public class Notice {


    public static final class Type {
        /**
         * xx1 ：'reply' : have & want
         */
        public final static short REPLY_HAVE = 1110;
        public final static short REPLY_WANT = 1210;
        /**
         * Base action code; each variant above equals a Post.Type code plus this base, e.g.
         * REPLY_HAVE 1110 = Post.Type.HAVE 1100 + 10 and REPLY_WANT 1210 = Post.Type.WANT 1200 +
         * 10.
         */
        public final static short REPLY = 10;

        /**
         * xx2 ：'multireply' : have & want
         */
        public final static short MULTI_REPLY_HAVE = 1120;
        public final static short MULTI_REPLY_WANT = 1220;
        public final static short MULTI_REPLY = 20;

        /**
         * xx3 ：'cool' : have & want
         */
        public final static short COOL_HAVE = 1130;
        public final static short COOL_WANT = 1230;
        public final static short COOL = 30;

        /**
         * xx4 ：'atpost'
         */
        public final static short AT_POST = 40;

        /**
         * xx5 ：'atreply'
         */
        public final static short AT_REPLY = 50;

        /**
         * 'reply', 'multireply' and 'cool' : like & hate
         */
        public final static short REPLY_LIKE = 2110;
        /**
         * The same sum holds with the feeling codes: REPLY_HATE 2210 = Post.Type.HATE 2200 + REPLY
         * 10, and COOL_LIKE 2130 = Post.Type.LIKE 2100 + COOL 30.
         */
        public final static short REPLY_HATE = 2210;

        public final static short MULTI_REPLY_LIKE = 2120;
        public final static short MULTI_REPLY_HATE = 2220;

        public final static short COOL_LIKE = 2130;
        public final static short COOL_HATE = 2230;

    }


    protected User sender;
    protected Post post;

    protected Integer noticeID;
    /**
     * Boxed, so a notice with no type gives null from getNoticeType rather than 0.
     */
    protected Short noticeType;
    protected String content;
    protected Timestamp published;

    public Integer getNoticeID() {
        return noticeID;
    }

    public Post getPost() {
        return post;
    }

    public User getSender() {
        return sender;
    }

    public String getThingName() {
        return thingName;
    }

    protected String thingName;

    public Short getNoticeType() {
        return noticeType;
    }

    public String getContent() {
        return content;
    }

    public Timestamp getPublished() {
        return published;
    }


}
