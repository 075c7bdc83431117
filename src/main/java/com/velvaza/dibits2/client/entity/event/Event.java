/*
 * Extends TinyEvent with the event's starter, recent photo URLs and publish time, offering a short
 * form for creating an event and a full form for one already loaded.
 */
package com.velvaza.dibits2.client.entity.event;

import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.sql.Timestamp;
import java.util.ArrayList;

public class Event extends TinyEvent {
	private TinyUser startedBy;
	/** 最近的图片 */
	private ArrayList<String> currentPhoto;
	private Timestamp published;

	/**
	 * [Create Event] Event:<br>
	 * 1.活动名称<br>
	 * 2.发起人
	 * 
	 * @param name
	 * @param userID
	 */
	public Event(String name, Integer userID) {
		// A new event has no id yet, zero pictures and no photo URL.
		super(null, name, 0, null);
		// Only the starter's id is known at creation, so a TinyUser is built from it alone;
		// currentPhoto and published stay null.
		this.startedBy = new TinyUser(userID);
	}

	public Event(Integer eventID, String name, int picCount, String photoURL,
			TinyUser startedBy, ArrayList<String> currentPhoto, Timestamp published) {
		super(eventID, name, picCount, photoURL);
		this.startedBy = startedBy;
		this.currentPhoto = currentPhoto;
		this.published = published;

	}

	public TinyUser getStartedBy() {
		return startedBy;
	}

	public ArrayList<String> getCurrentPhoto() {
		return currentPhoto;
	}

	public Timestamp getPublished() {
		return published;
	}

}
