/*
 * Holds what is known about a reply once it has been created: its unique ID and its time. getID
 * boxes the int ID into an Integer to meet IUnique.
 */
package com.velvaza.dibits2.client.entity.post.reply;

import com.velvaza.dibits2.client.entity.BaseEntity;
import com.velvaza.dibits2.client.entity.IUnique;

import java.sql.Timestamp;

/**
 * 回复结果(ID、时间)
 * 
 */
public class ReplyResult extends BaseEntity implements IUnique {
	/**
	 * 回复的唯一ID
	 */
	private int replyID;
	/**
	 * 回复的时间
	 */
	private Timestamp published;

	public ReplyResult(int replyID, Timestamp published) {
		super();
		this.replyID = replyID;
		this.published = published;
	}

	@Override
	public Integer getID() {
		return replyID;
	}

	public Timestamp getPublished() {
		return published;
	}

}
