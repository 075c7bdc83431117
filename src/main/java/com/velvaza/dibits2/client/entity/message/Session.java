/*
 * Carries a message's id, text, publish time and both participants, and only the display time
 * string can be changed. Two sessions count as equal when their message ids match, so equality
 * ignores content, time and users.
 */
package com.velvaza.dibits2.client.entity.message;

import com.velvaza.dibits2.client.entity.IUnique;
import com.velvaza.dibits2.client.entity.user.MiniUser;

import java.sql.Timestamp;

/**
 * A single message of a chat session.
 * Compare to Mail, Session is less detail, but quotes brief info
 * of sender and receiver.
 *
 * @see Mail
 */

public class Session implements IUnique {

    private int messageID;
    private Timestamp published;
    private String content;
    private MiniUser sender;
    private MiniUser receiver;
    private String timeText;

    @Override
    public Integer getID() {
        return messageID;
    }

    public int getMessageID() {
        return messageID;
    }

    public Timestamp getPublished() {
        return published;
    }

    public String getContent() {
        return content;
    }

    public MiniUser getSender() {
        return sender;
    }

    public MiniUser getReceiver() {
        return receiver;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    @Override
    public boolean equals(Object obj) {
        // Starts false so that null, non-Session objects and differing ids all fall through to
        // false.
        boolean b = false;
        // isInstance also accepts subclasses, so a subclass instance with the same message id
        // compares equal.
        if (obj != null && Session.class.isInstance(obj)) {
            Session s = (Session) obj;
            if (getMessageID() == s.getMessageID()) {
                b = true;
            }
        }
        return b;
    }
}
