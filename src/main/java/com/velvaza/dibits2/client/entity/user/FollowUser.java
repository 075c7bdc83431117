/*
 * Extends MiniUser with a user's have, hate, want and like counts, the four re- counts, a
 * published time, two follow flags and a gender code. Counts start at 0 from their initializers,
 * but they are boxed Integers, so a constructor can overwrite them with null. Both full
 * constructors take published and the follow flags as strings and convert them. toString reflects
 * over this class's own fields to list them.
 */
package com.velvaza.dibits2.client.entity.user;

import java.lang.reflect.Field;
import java.sql.Timestamp;

public class FollowUser extends MiniUser {
	private Integer haveCount = 0;
	private Integer hateCount = 0;
	private Integer wantCount = 0;
	private Integer likeCount = 0;
	private Integer reHaveCount = 0;
	private Integer reHateCount = 0;
	private Integer reWantCount = 0;
	private Integer relikeCount = 0;
	private Timestamp published;
	private boolean following;
	private boolean follow_me;
	private Integer gender;
	
	public FollowUser(Integer userID) {
		super(userID);
	}
	
	/**
	 * published must be in JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...]; otherwise
	 * Timestamp.valueOf throws IllegalArgumentException and no object is built.
	 */
	public FollowUser(Integer userID,
			Integer haveCount,
			Integer hateCount,
			Integer wantCount,
			Integer likeCount,
			Integer reHaveCount,
			Integer reHateCount,
			Integer reWantCount,
			Integer relikeCount,
			String published,
			String following,
			String follow_me,
			Integer gender) {
		super(userID);
		this.haveCount = haveCount;
		this.hateCount = hateCount;
		this.wantCount = wantCount;
		this.likeCount = likeCount;
		this.reHaveCount = reHaveCount;
		this.reHateCount = reHateCount;
		this.reWantCount = reWantCount;
		this.relikeCount  = relikeCount;
		this.published = Timestamp.valueOf(published);
		// parseBoolean yields true only for "true" in any letter case; null, "1" or "yes" all give
		// false.
		this.following = Boolean.parseBoolean(following);
		this.follow_me = Boolean.parseBoolean(follow_me);
		this.gender = gender;
		
	}
	
	/**
	 * The argument order differs from the constructor above, with haveCount before the ID. This
	 * form also sets name and photo, and the re- counts keep their initial 0.
	 */
	public FollowUser(Integer haveCount, Integer id, String following, Integer likeCount,
			String photoUrl, Integer hateCount, Integer wantCount, Integer gender,
			String userName, String published, String follow_me) {
		super(id);
		this.haveCount = haveCount;
		this.userID = id;
		this.following = Boolean.parseBoolean(following);
		this.likeCount = likeCount;
		this.photoURL = photoUrl;
		this.hateCount = hateCount;
		this.wantCount = wantCount;
		this.gender = gender;
		this.userName = userName;
		this.published = Timestamp.valueOf(published);
		this.follow_me = Boolean.parseBoolean(follow_me);
	}
	
	/**
	 * Lists only fields declared by the runtime class, so for a FollowUser the inherited userID,
	 * userName and photoURL are absent. Each field appears as name = value on its own line, for
	 * example haveCount = 0, in an order the reflection API does not fix. Any exception is printed
	 * and yields null.
	 */
	@Override
	public String toString() {
		try {
			Field[] flds = getClass().getDeclaredFields();
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < flds.length; i++) {
				String flNm = flds[i].getName();
				Object val = flds[i].get(this);
				buf.append(flNm + " = " + val);
				buf.append("\n");
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public Integer getHaveCount() {
		return haveCount;
	}
	public void setHaveCount(Integer haveCount) {
		this.haveCount = haveCount;
	}
	public Integer getHateCount() {
		return hateCount;
	}
	public void setHateCount(Integer hateCount) {
		this.hateCount = hateCount;
	}
	public Integer getWantCount() {
		return wantCount;
	}
	public void setWantCount(Integer wantCount) {
		this.wantCount = wantCount;
	}
	public Integer getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}
	public Integer getReHaveCount() {
		return reHaveCount;
	}
	public void setReHaveCount(Integer reHaveCount) {
		this.reHaveCount = reHaveCount;
	}
	public Integer getReHateCount() {
		return reHateCount;
	}
	public void setReHateCount(Integer reHateCount) {
		this.reHateCount = reHateCount;
	}
	public Integer getReWantCount() {
		return reWantCount;
	}
	public void setReWantCount(Integer reWantCount) {
		this.reWantCount = reWantCount;
	}
	public Integer getRelikeCount() {
		return relikeCount;
	}
	public void setRelikeCount(Integer relikeCount) {
		this.relikeCount = relikeCount;
	}

	/**
	 * The getter and setter expose published under the name timestamp.
	 */
	public Timestamp getTimestamp() {
		return published;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.published = timestamp;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public boolean isFollow_me() {
		return follow_me;
	}

	public void setFollow_me(boolean follow_me) {
		this.follow_me = follow_me;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	

}
