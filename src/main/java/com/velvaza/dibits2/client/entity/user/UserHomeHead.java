/*
 * Extends MiniUser with a home page header: background photo, gender, friend and follower counts,
 * two follow flags and a badge overview. Only following has a setter, so it can change locally
 * while the other fields are read-only.
 */
package com.velvaza.dibits2.client.entity.user;

import java.util.List;

public class UserHomeHead extends MiniUser {

	private String bgPhotoURL;
	private Byte userGender;
	private Integer friendsCount;
	private Integer followersCount;
	private boolean following;
	private boolean follow_me;
	private List<UserBadge> badgeOverview;

	public UserHomeHead() {
		// Passes null as MiniUser's single constructor argument.
		super(null);
	}

	public String getBgPhotoURL() {
		return bgPhotoURL;
	}

	public Byte getUserGender() {
		return userGender;
	}

	public Integer getFriendsCount() {
		return friendsCount;
	}

	public Integer getFollowersCount() {
		return followersCount;
	}

	public boolean getFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean getFollow_me() {
		return follow_me;
	}

	public List<UserBadge> getBadgeOverview() {
		return badgeOverview;
	}

}
