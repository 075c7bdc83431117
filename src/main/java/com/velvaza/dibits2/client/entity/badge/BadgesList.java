/*
 * Carries a user's badges split into four groups (latest, open, in progress, closed), each with a
 * count and a list. Counts and lists are set independently, so a count of 12 may sit beside a list
 * of 5 items; callers must not assume they match.
 */
package com.velvaza.dibits2.client.entity.badge;

import com.velvaza.dibits2.client.entity.user.UserBadge;

import java.util.List;

public class BadgesList {
	/**
	 * Wrapper types, so each count is null until set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Integer latestCount;
	private Integer openCount;
	private Integer inProgressCount;
	private Integer closedCount;

	/**
	 * Each list may be null until its setter runs.
	 */
	private List<UserBadge> latest;
	private List<UserBadge> open;
	private List<UserBadge> inProgress;
	private List<UserBadge> closed;

	public Integer getLatestCount() {
		return latestCount;
	}

	public void setLatestCount(Integer latestCount) {
		this.latestCount = latestCount;
	}

	public Integer getOpenCount() {
		return openCount;
	}

	public void setOpenCount(Integer openCount) {
		this.openCount = openCount;
	}

	public Integer getInProgressCount() {
		return inProgressCount;
	}

	public void setInProgressCount(Integer inProgressCount) {
		this.inProgressCount = inProgressCount;
	}

	public Integer getClosedCount() {
		return closedCount;
	}

	public void setClosedCount(Integer closedCount) {
		this.closedCount = closedCount;
	}

	public List<UserBadge> getLatest() {
		return latest;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through getLatest.
	 */
	public void setLatest(List<UserBadge> latest) {
		this.latest = latest;
	}

	public List<UserBadge> getOpen() {
		return open;
	}

	public void setOpen(List<UserBadge> open) {
		this.open = open;
	}

	public List<UserBadge> getInProgress() {
		return inProgress;
	}

	public void setInProgress(List<UserBadge> inProgress) {
		this.inProgress = inProgress;
	}

	public List<UserBadge> getClosed() {
		return closed;
	}

	public void setClosed(List<UserBadge> closed) {
		this.closed = closed;
	}

}
