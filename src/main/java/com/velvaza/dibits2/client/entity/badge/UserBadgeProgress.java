/*
 * Records one badge's progress for a user: its name, two image URLs and three task counts.
 * Identity for IUnique comes from the badge id.
 */
package com.velvaza.dibits2.client.entity.badge;

import com.velvaza.dibits2.client.entity.IUnique;

public class UserBadgeProgress implements IUnique {
	private Integer badgeID;
	private String badgeName;
	private String openPhotoURL;
	private String closedPhotoURL;
	/**
	 * The three task counts are Integer, so any of them may be null, and nothing here relates them
	 * or keeps them within the total.
	 */
	private Integer totleTask;
	private Integer lastCompletedTask;
	private Integer nowCompletedTask;

	/**
	 * No getBadgeID exists, so callers read the badge id through this method; it returns null
	 * until setBadgeID runs.
	 */
	@Override
	public Integer getID() {
		return badgeID;
	}

	public void setBadgeID(Integer badgeID) {
		this.badgeID = badgeID;
	}

	public String getBadgeName() {
		return badgeName;
	}

	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	public String getOpenPhotoURL() {
		return openPhotoURL;
	}

	public void setOpenPhotoURL(String openPhotoURL) {
		this.openPhotoURL = openPhotoURL;
	}

	public String getClosedPhotoURL() {
		return closedPhotoURL;
	}

	public void setClosedPhotoURL(String closedPhotoURL) {
		this.closedPhotoURL = closedPhotoURL;
	}

	public Integer getTotleTask() {
		return totleTask;
	}

	public void setTotleTask(Integer totleTask) {
		this.totleTask = totleTask;
	}

	public Integer getLastCompletedTask() {
		return lastCompletedTask;
	}

	public void setLastCompletedTask(Integer lastCompletedTask) {
		this.lastCompletedTask = lastCompletedTask;
	}

	public Integer getNowCompletedTask() {
		return nowCompletedTask;
	}

	public void setNowCompletedTask(Integer nowCompletedTask) {
		this.nowCompletedTask = nowCompletedTask;
	}
}
