/*
 * Pairs a user with that user's ids on several social services plus an optional recommend text.
 * Its IUnique identity is taken from the user rather than kept in a field of its own.
 */
package com.velvaza.dibits2.client.entity.contact;

import com.velvaza.dibits2.client.entity.IUnique;
import com.velvaza.dibits2.client.entity.user.MiniUser;

/**
 * 用户的联系人结构<br>
 * ID取自所属用户<br>
 */
public class Contact implements IUnique {
	private MiniUser user;
	private Long sinaID;

	private Long renrenID;
	private String qqID;
	private Long doubanID;

	private String recommend;

	/**
	 * @param weiboID
	 */
	public Contact(MiniUser tinyUser, Long weiboID, Long renrenID, String qqID,
			Long doubanID) {
		// This constructor leaves recommend null.
		this.user = tinyUser;

		this.sinaID = weiboID;
		this.renrenID = renrenID;
		this.qqID = qqID;
		this.doubanID = doubanID;

	}

	public Contact(MiniUser user, Long sinaID, Long renrenID, String qqID,
			Long doubanID, String recommend) {
		this.user = user;

		this.sinaID = sinaID;
		this.renrenID = renrenID;
		this.qqID = qqID;
		this.doubanID = doubanID;

		this.recommend = recommend;
	}

	public final MiniUser getTinyUser() {
		return user;
	}

	/**
	 * Returns the value stored in sinaID; both constructors store their second argument there.
	 */
	public final Long getWeiboID() {
		return sinaID;
	}

	public final Long getRenrenID() {
		return renrenID;
	}

	public final String getQQID() {
		return qqID;
	}

	public final Long getDoubanID() {
		return doubanID;
	}

	public final String getRecommend() {
		return recommend;
	}

	@Override
	public Integer getID() {
		// Delegates to the user, so a Contact built with a null user throws NullPointerException
		// here.
		return user.getID();
	}
}
