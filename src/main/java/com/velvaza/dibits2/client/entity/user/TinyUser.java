package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.sns.SNSBean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * Adds connected SNS sites and times to MiniUser.
 */
public class TinyUser extends MiniUser implements Serializable {
	
	protected List<SNSBean> snsBeanList; // connected SNS sites
	/**
	 * update is a Long kept apart from the updated Timestamp; nothing here keeps the two in step.
	 */
	protected Long update;
	protected Timestamp updated; // last updated
	protected Timestamp published;
	protected Timestamp lastLogined; // last login time
	
	public TinyUser(Integer userID, String userName, String photo) {
		super(userID, userName, photo);
	}
	
	/**
	 * Name and photo are null.
	 */
	public TinyUser(Integer userID) {
		this(userID, null, null);
	}
	
	/**
	 * userID is null, so getID returns null until setUserID is called.
	 */
	public TinyUser() {
		super(null);
	}

	@Override
	public Integer getID() {
		return userID;
	}
	
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	
	@Override
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	@Override
	public String getPhotoURL() {
		return photoURL;
	}
	
	public void setPhotoURL(String photo) {
		this.photoURL = photo;
	}
	
		/**
	 * @return snsBeanList
	 */
	public List<SNSBean> getSnsBeanList() {
		// Returns the stored list itself, not a copy.
		return snsBeanList;
	}

	/**
	 * @param snsBeanList The snsBeanList to set.
	 */
	public void setSnsBeanList(List<SNSBean> snsBeanList) {
		this.snsBeanList = snsBeanList;
	}
	
	public Long getUpdate() {
		return update;
	}

	public void setUpdate(Long update) {
		this.update = update;
	}

		
	/**
	 * @return updated
	 */
	public Timestamp getUpdated() {
		return updated;
	}

	/**
	 * @param updated The updated to set.
	 */
	public void setUpdated(Timestamp updated) {
		this.updated = updated;
	}

	/**
	 * @return published
	 */
	public Timestamp getPublished() {
		return published;
	}

	/**
	 * @param published The published to set.
	 */
	public void setPublished(Timestamp published) {
		this.published = published;
	}

	/**
	 * @return lastLogined
	 */
	public Timestamp getLastLogined() {
		return lastLogined;
	}

	/**
	 * @param lastLogined The lastLogined to set.
	 */
	public void setLastLogined(Timestamp lastLogined) {
		this.lastLogined = lastLogined;
	}

}
