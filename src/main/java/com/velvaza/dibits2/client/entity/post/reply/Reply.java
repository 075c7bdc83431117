/*
 * Carries one reply to a post: its ID, author, text, time and, when it answers another reply, the
 * user being answered. The constructor sets these values, and they are read through getters with
 * no setters, so a Reply does not change after it is built.
 */
package com.velvaza.dibits2.client.entity.post.reply;

import com.velvaza.dibits2.client.entity.IUnique;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.sql.Timestamp;

/**
 * 回复
 * 
 */
public class Reply implements IUnique {

	private int replyID;
	private TinyUser user;
	private TinyUser publisher;

	private String content;
	/**
	 * 被回复的那条回复的用户
	 */
	private TinyUser multiReplyUser;
	private Timestamp published;

	public Reply(Integer replyID, TinyUser user, String content, TinyUser multiReplyUser,
			Timestamp published) {
		// A null replyID is skipped rather than unboxed, because unboxing null would throw a
		// NullPointerException. The int field then keeps its default of 0, so getID and getReplyID
		// both return 0.
		if (null != replyID)
			this.replyID = replyID;
		this.user = user;
		this.content = content;
		this.multiReplyUser = multiReplyUser;
		this.published = published;
	}

	@Override
	public Integer getID() {
		return replyID;
	}

	public int getReplyID() {
		return replyID;
	}

	public TinyUser getUser() {
		return user;
	}

	public TinyUser getPublisher() {
		return publisher;
	}

	public String getContent() {
		return content;
	}

	public TinyUser getMultiReplyUser() {
		return multiReplyUser;
	}

	public Timestamp getPublished() {
		return published;
	}

}
