/*
 * Read-only holder of a user id, a photo URL and a short type code whose values are not defined
 * here.
 */
package com.velvaza.dibits2.client.entity.post;

public class PostReply {

	private Integer userID;
	private String photoURL;
	private short type;

	public Integer getUserID() {
		return userID;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public short getType() {
		return type;
	}

}
