/*
 * Carries the input for a new reply: its text and the user ID of the reply being answered. The ID
 * is an Integer, so it stays null until it is set.
 */
package com.velvaza.dibits2.client.entity.post.reply;

public class SimpleReply {
	/**
	 * 回复内容
	 */
	private String content;
	/**
	 * 回复的哪一条回复的用户
	 */
	private Integer multiReplyUserID;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getMultiReplyUserID() {
		return multiReplyUserID;
	}

	public void setMultiReplyUserID(Integer multiReplyUserID) {
		this.multiReplyUserID = multiReplyUserID;
	}
}
