/*
 * Holds one like on a post: the user who gave it and when it was given, set by the constructor and
 * replaceable afterwards through the setters.
 */
package com.velvaza.dibits2.client.entity.post.cool;

import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.sql.Timestamp;

/**
 * 赞
 * 
 */
public class Cool {

	/**
	 * 点赞的用户
	 */
	private TinyUser coolUser;
	/**
	 * 点赞的时间
	 */
	private Timestamp published;

	public TinyUser getCoolUser() {
		return coolUser;
	}

	public void setCoolUser(TinyUser coolUser) {
		this.coolUser = coolUser;
	}

	public Timestamp getPublished() {
		return published;
	}

	public void setPublished(Timestamp published) {
		this.published = published;
	}

	/**
	 * Stores both arguments exactly as given, with no null checks.
	 */
	public Cool(TinyUser coolUser, Timestamp published) {
		super();
		this.coolUser = coolUser;
		this.published = published;
	}

}
