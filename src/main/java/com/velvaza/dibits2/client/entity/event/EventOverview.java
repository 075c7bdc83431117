/*
 * Mutable summary of one event for list display: its name with one post's photo, the posting
 * user's photo and the post text.
 */
package com.velvaza.dibits2.client.entity.event;

import com.velvaza.dibits2.client.entity.IUnique;

public class EventOverview implements IUnique{

	private Integer eventID;
	private String eventName;
	private String postPhotoURL;
	private String userPhotoURL;
	private String postText;

	/**
	 * The event id serves as the IUnique identity and is null until setEventID runs.
	 */
	@Override
	public Integer getID() {
		return eventID;
	}

	public void setEventID(Integer eventID) {
		this.eventID = eventID;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getPostPhotoURL() {
		return postPhotoURL;
	}

	public void setPostPhotoURL(String postPhotoURL) {
		this.postPhotoURL = postPhotoURL;
	}

	public String getUserPhotoURL() {
		return userPhotoURL;
	}

	public void setUserPhotoURL(String userPhotoURL) {
		this.userPhotoURL = userPhotoURL;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	

}
