/*
 * Read-only tally per notification category (new followers, replies, messages, reply-at-me,
 * post-at-me and cool), each count paired with the time of its latest entry. The class declares no
 * constructor or setter, so a fresh instance reports 0 for every count and null for every time.
 */
package com.velvaza.dibits2.client.entity.notice;

import java.sql.Timestamp;

public class NoticeMeta {

    /**
     * The int counts never come back null; the paired Timestamp fields can.
     */
    private int newFollowerCount;
    private Timestamp latestFollowerTime;
    private int replyCount;
    private Timestamp latestReplyTime;
    private int messageCount;
    private Timestamp latestMessageTime;
    private int replyAtMeCount;
    private Timestamp latestReplyAtMeTime;
    private int postAtMeCount;
    private Timestamp latestPostAtMeTime;
    private int coolCount;
    private Timestamp latestCoolTime;

    public int getNewFollowerCount() {
        return newFollowerCount;
    }

    public Timestamp getLatestFollowerTime() {
        return latestFollowerTime;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public Timestamp getLatestReplyTime() {
        return latestReplyTime;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public Timestamp getLatestMessageTime() {
        return latestMessageTime;
    }

    public int getReplyAtMeCount() {
        return replyAtMeCount;
    }

    public Timestamp getLatestReplyAtMeTime() {
        return latestReplyAtMeTime;
    }

    public int getPostAtMeCount() {
        return postAtMeCount;
    }

    public Timestamp getLatestPostAtMeTime() {
        return latestPostAtMeTime;
    }

    public int getCoolCount() {
        return coolCount;
    }

    public Timestamp getLatestCoolTime() {
        return latestCoolTime;
    }
}
