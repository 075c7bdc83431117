/*
 * Read-only holder of a photo URL and its width and height; the two ints stay 0 when never set.
 */
package com.velvaza.dibits2.client.entity.event;

public class EventPromotion {

	private String photoURL;
	private int photoWidth;
	private int photoHeight;

	public String getPhotoURL() {
		return photoURL;
	}

	public int getPhotoWidth() {
		return photoWidth;
	}

	public int getPhotoHeight() {
		return photoHeight;
	}

}
