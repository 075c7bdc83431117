/*
 * Mostly read-only snapshot of another user as seen by the current one, exposed through IUnique by
 * its user id. Counters start at zero and both follow flags at false, so a bean filled without
 * those values reports zeros and false rather than null; setFollowing is the only setter.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.IUnique;

import java.sql.Timestamp;

public class UserRelationBean implements IUnique {
	private int userID;
	private String userName;
	private String photoURL;
	private Byte gender;
	private Integer haveCount = 0;
	private Integer wantCount = 0;
	private Integer likeCount = 0;
	private Integer hateCount = 0;
	private Integer reHaveCount = 0;
	private Integer reWantCount = 0;
	private Integer reLikeCount = 0;
	private Integer reHateCount = 0;
	private Boolean following = false;
	private Boolean follow_me = false;
	private Timestamp published;

	/**
	 * Autoboxes the primitive userID, so the IUnique key is never null and always equals
	 * getUserID().
	 */
	@Override
	public Integer getID() {
		return userID;
	}

	public int getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public Byte getGender() {
		return gender;
	}

	public Integer getHaveCount() {
		return haveCount;
	}

	public Integer getWantCount() {
		return wantCount;
	}

	public Integer getLikeCount() {
		return likeCount;
	}

	public Integer getHateCount() {
		return hateCount;
	}

	public Integer getReHaveCount() {
		return reHaveCount;
	}

	public Integer getReWantCount() {
		return reWantCount;
	}

	public Integer getReLikeCount() {
		return reLikeCount;
	}

	public Integer getReHateCount() {
		return reHateCount;
	}

	public Boolean isFollowing() {
		return following;
	}

	public Boolean isFollow_me() {
		return follow_me;
	}

	/**
	 * Reads the same field as isFollowing, just as getFollow_me mirrors isFollow_me, so
	 * setFollowing changes what both return.
	 */
	public Boolean getFollowing() {
		return following;
	}

	public Boolean getFollow_me() {
		return follow_me;
	}

	public Timestamp getPublished() {
		return published;
	}

	public void setFollowing(Boolean following) {
		this.following = following;
	}
}
