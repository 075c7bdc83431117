/*
 * Base event record that other event classes extend, holding id, name, picture count, a photo URL
 * and award data, with constructors for the id alone, the name alone, or both. Its toString lists
 * fields by reflection.
 */
package com.velvaza.dibits2.client.entity.event;

import com.velvaza.dibits2.client.entity.IUnique;

import java.lang.reflect.Field;

public class TinyEvent implements IUnique {

	protected Integer eventID;
	protected String eventName;
	/**
	 * Primitive, so it is 0 under the one-argument constructors.
	 */
	protected int picCount;
	protected String photoURL;
	/*
	 * 是否是活动精选
	 */
	protected Boolean isaward;
	/*
	 * 活动精选信息
	 */
	protected EventPromotion promotion;

	@Override
	public Integer getID() {
		return eventID;
	}

	public void setEventID(Integer eventID) {
		this.eventID = eventID;
	}

	public Integer getEventID() {
		return eventID;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public int getPicCount() {
		return picCount;
	}

	public void setPicCount(int picCount) {
		this.picCount = picCount;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	/*
	 * Initial Method
	 */
	public TinyEvent(Integer eventID, String name, int picCount, String photoURL) {
		this.eventID = eventID;
		this.eventName = name;
		this.picCount = picCount;
		this.photoURL = photoURL;
	}

	/**
	 * Leaves the name, photo URL, award flag and promotion null.
	 */
	public TinyEvent(Integer eventID) {
		this.eventID = eventID;
	}

	public TinyEvent(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Chains to the full constructor with picCount 0 and a null photo URL.
	 */
	public TinyEvent(Integer eventID, String eventName) {
		this(eventID, eventName, 0, null);
	}

	public EventPromotion getPromotion() {
		return promotion;
	}

	public void setPromotion(EventPromotion promotion) {
		this.promotion = promotion;
	}

	public Boolean getIsaward() {
		return isaward;
	}

	public void setIsaward(Boolean isaward) {
		this.isaward = isaward;
	}
	@Override
	public String toString() {
		try {
		// getDeclaredFields on the runtime class lists only that class's own fields, so for an
		// Event it prints startedBy, currentPhoto and published but not the fields inherited from
		// here.
		Field[] fields = this.getClass().getDeclaredFields();
		String fieldName;
		Object fieldData;
		StringBuilder string = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			// Needed to read the protected and private fields; without it get would throw
			// IllegalAccessException.
			fields[i].setAccessible(true);			
			fieldName = fields[i].getName();			
			fieldData = fields[i].get(this);
			string.append(fieldName + " = "+ fieldData);
			string.append("\n");
		}
		
			return string.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception, so toString returns null rather than text once the
		// stack trace is printed.
		return null;
	}

}
