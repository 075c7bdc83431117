package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.IUnique;
import com.velvaza.dibits2.client.entity.badge.BadgeCompletedThing;

import java.util.List;

/**
 * A user's view of one badge. Boolean and Integer fields may be null, and unboxing them then
 * throws NullPointerException.
 */
public class UserBadge implements IUnique {

	private Integer badgeID;
	private String badgeName;
	private String description;
	private String openPhotoURL; // open badge image URL
	private String closedPhotoURL; // closed badge image URL
	/**
	 * Set on its own through setPhotoURL. Nothing here picks the open or closed URL from isOpen.
	 */
	private String photoURL; // current badge image
	private Boolean usable; // whether usable
	private Boolean isOpen; // whether open
	private Boolean isUsed; // whether used
	private Integer totleTask; // total number of badge tasks
	/**
	 * Nothing here ties this count to totleTask or to the size of completedTasks.
	 */
	private Integer completedTask; // number of tasks the user has completed
	private List<UserBadgeTask> completedTasks; // tasks the user has completed
	private List<BadgeCompletedThing> completedByThing;
	
	@Override
	public Integer getID() {
		return this.badgeID;
	}
	
	public void setBadgeID(Integer id) {
		this.badgeID = id;
	}

	/**
	 * @return the isOpen
	 */
	public Boolean getIsOpen() {
		return isOpen;
	}
	
	/**
	 * @param isOpen the isOpen to set
	 */
	public void setIsOpen(Boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * result badgeName
	 */
	public String getBadgeName() {
		return badgeName;
	}

	/**
	 * result description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * result openPhotoURL
	 */
	public String getOpenPhotoURL() {
		return openPhotoURL;
	}
	
	/**
	 * result closedPhotoURL
	 */
	public String getClosedPhotoURL() {
		return closedPhotoURL;
	}
	
	/**
	 * result photoURL
	 */
	public String getPhotoURL() {
		return photoURL;
	}
	
	/**
	 * Sets the badge image URL
	 */
	public void setPhotoURL(String url) {
		this.photoURL = url;
	}
	
	/**
	 * @return the usable
	 */
	public Boolean getUsable() {
		return usable;
	}
	
	/**
	 * @return the isUsed
	 */
	public Boolean getIsUsed() {
		return isUsed;
	}

	/**
	 * result totleTask
	 */
	public Integer getTotleTask() {
		return totleTask;
	}

	/**
	 * result completedTask
	 */
	public Integer getCompletedTask() {
		return completedTask;
	}
	
	/**
	 * to obtain the completedTasks
	 */
	public List<UserBadgeTask> getCompletedTasks() {
		return completedTasks;
	}

	/**
	 * Set up the completedTasks
	 */
	public void setCompletedTasks(List<UserBadgeTask> completedTasks) {
		this.completedTasks = completedTasks;
	}
	
	/**
	 * result completedByThing
	 */
	public List<BadgeCompletedThing> getCompletedByThing() {
		return completedByThing;
	}
	
}
