/*
 * Read-only user view for search results: ID, name, avatar, gender code, post and re- counts,
 * follow flags, and friend and follower counts. Only the implicit no-argument constructor exists,
 * and the sole setter is setFollowing. Every other field therefore keeps its default of 0, false
 * or null unless assigned outside this class.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.IUnique;

public class User4Search implements IUnique {

	private int userID;  // userID
	private String userName; // userName
	private String photoURL; // user avatar
	/**
	 * Boxed so it can be null, as Gender.OTHER is.
	 */
	private Byte gender; // gender

	private int haveCount;
	private int wantCount;

	private int likeCount; // number of likes
	private int hateCount;

	private int reHaveCount;
	private int reWantCount;
	private int reLikeCount;
	private int reHateCount;

	private boolean following;
	private boolean follower_me;
	private int friendsCount; // number of friends
	private int followersCount; // number of fans
	
	/**
	 * Autoboxes the int userID, so this never returns null and gives 0 when unset.
	 */
	@Override
	public Integer getID() {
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

	public int getHaveCount() {
		return haveCount;
	}

	public int getWantCount() {
		return wantCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getHateCount() {
		return hateCount;
	}
	
	public int getReHaveCount() {
		return reHaveCount;
	}

	public int getReWantCount() {
		return reWantCount;
	}

	public int getReLikeCount() {
		return reLikeCount;
	}

	public int getReHateCount() {
		return reHateCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public boolean isFollowing() {
		return following;
	}

	public boolean isFollower_me() {
		return follower_me;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

}
