/*
 * Basic user identity made of an ID, a nickname and an avatar URL. The fields are protected, so
 * subclasses set them directly. getID and getUserID both return userID.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.IUnique;

import java.io.Serializable;
import java.lang.reflect.Field;

public class MiniUser implements IUnique, Serializable {

	protected Integer userID; // userID
	protected String userName; // user nickname
	protected String photoURL; // user avatar

	public MiniUser(Integer userID) {
		this.userID = userID;
	}
	
	/**
	 * Reflects over the runtime class's declared fields, so a subclass instance prints that
	 * subclass's own fields rather than these three. Each field prints as name = value on its own
	 * line, and any exception gives null.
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

	public MiniUser(Integer userID, String userName, String photoURL) {
		this.userID = userID;
		this.userName = userName;
		this.photoURL = photoURL;
	}

	@Override
	public Integer getID() {
		return userID;
	}

	public Integer getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhotoURL() {
		return photoURL;
	}

}
