package com.velvaza.dibits2.client.entity.user;

/**
 * Full user with contact info and counters. Counters start at 0.
 */
public class User extends UserDetail {
	
	protected String email;
	protected int friendCount;
	protected int followerCount;
	protected int haveCount;
	protected int wantCount;
	protected int likeCount;
	protected int hateCount;
	protected int reHaveCount;
	protected int reWantCount;
	protected int reLikeCount;
	protected int reHateCount;
	
	public User() {
		super();
	}
	
	public User(Integer userID) {
		super(userID);
	}

	public User(Integer userID, String userName, String photoURL) {
		super(userID, userName, photoURL);
	}
	
	/**
	 * @return email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email The email to set.
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * @return haveCount
	 */
	public int getHaveCount() {
		return haveCount;
	}

	/**
	 * @param haveCount The haveCount to set.
	 */
	public void setHaveCount(int haveCount) {
		this.haveCount = haveCount;
	}
	
	public int getWantCount() {
		return wantCount;
	}

	public void setWantCount(int wantCount) {
		this.wantCount = wantCount;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public int getHateCount() {
		return hateCount;
	}
	public void setHateCount(int hateCount) {
		this.hateCount = hateCount;
	}
	public int getReHaveCount() {
		return reHaveCount;
	}
	public void setReHaveCount(int reHaveCount) {
		this.reHaveCount = reHaveCount;
	}
	public int getReWantCount() {
		return reWantCount;
	}
	public void setReWantCount(int reWantCount) {
		this.reWantCount = reWantCount;
	}
	public int getReLikeCount() {
		return reLikeCount;
	}
	public void setReLikeCount(int reLikeCount) {
		this.reLikeCount = reLikeCount;
	}
	public int getReHateCount() {
		return reHateCount;
	}
	public void setReHateCount(int reHateCount) {
		this.reHateCount = reHateCount;
	}
	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}
	
	/**
	 * @return followerCount
	 */
	public int getFollowerCount() {
		return followerCount;
	}

	/**
	 * @param followerCount The followerCount to set.
	 */
	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

		/**
	 * Sum of the want and have counts.
	 * @return check-in count
	 */
	public int getCheckinCount() {
		return wantCount + haveCount;
	}
	
	/**
	 * Sum of the like and hate counts.
	 * @return feeling count
	 */
	private int getFellingCount() {
		return likeCount + hateCount;
	}

	/**
	 * Sum of all kinds of post counts
	 * @return postCount
	 */
	public int getAllPostCount() {
		return getCheckinCount() + getFellingCount();
	}

}
