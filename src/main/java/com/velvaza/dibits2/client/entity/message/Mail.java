/*
 * Holds one message's numeric id, text and publish time; the three-argument constructor fills all
 * of them, while the no-argument one leaves the id 0 and the others null.
 */
package com.velvaza.dibits2.client.entity.message;

import com.velvaza.dibits2.client.entity.IUnique;

import java.sql.Timestamp;

public class Mail  implements IUnique{
    private int messageID;
    private String content;
    private Timestamp published;

    public Mail(int messageID, String content, Timestamp published) {
        this.messageID = messageID;
        this.content = content;
        this.published = published;
    }

    public Mail() {
    }

    @Override
    public Integer getID() {
        // The int field is autoboxed, so this never returns null.
        return messageID;
    }

    public String getContent() {
        return content;
    }

    public Timestamp getPublished() {
        return published;
    }
}
