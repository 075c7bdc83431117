package com.velvaza.dibits2.client.entity.user;

import java.util.List;

public class UserHomeHead {

	private Integer userID;
	private String userName;
	private String photoURL;
	private String bgPhotoURL;
	private Byte userGender;
	private Integer friendsCount;
	private Integer followersCount;
	private boolean following;
	private boolean follow_me;
	private List<UserBadge> badgeOverview;

	public Integer getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhotoURL() {
		return photoURL;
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
