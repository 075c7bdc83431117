/*
 * Read-only summary of one conversation with another user: unread and total counts, the latest
 * message text and time, and a display time string. Every field except timeText has only a getter
 * and no constructor sets them, so a fresh instance reports 0 for the counts and null for the
 * rest.
 */
package com.velvaza.dibits2.client.entity.message;

import com.velvaza.dibits2.client.entity.user.MiniUser;

import java.sql.Timestamp;

public class MessagePreview {
    private long messageRelationID;
    private MiniUser otherUser;
    private int unReadCount;
    private int allCount;
    private String timeText;
    private String lastContent;
    private Timestamp lastPublished;


    public long getMessageRelationID() {
        return messageRelationID;
    }

    public MiniUser getOtherUser() {
        return otherUser;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public String getLastContent() {
        return lastContent;
    }

    public Timestamp getLastPublished() {
        return lastPublished;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }
}
