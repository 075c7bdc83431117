/*
 * Holds a thing's photo URL, its have, want, like and hate counts, the four re- counts and updated
 * and published timestamps, on top of the ID and name kept by TinyThing. Each constructor fills a
 * different subset of fields. Any field a constructor skips keeps its Java default: 0 for counts,
 * null for the URL and timestamps. The class itself has only getters, so apart from the ID and
 * name setters inherited from TinyThing, values are fixed at construction.
 */
package com.velvaza.dibits2.client.entity.thing;

import java.sql.Timestamp;

public class Thing extends TinyThing {

	private String photoURL;
	private int haveCount;
	private int wantCount;
	private int likeCount;
	private int hateCount;
	private int reHaveCount;
	private int reWantCount;
	private int reLikeCount;
	private int reHateCount;
	private Timestamp updated;
	private Timestamp published;

	public Thing(Integer thingID) {
		super(thingID);
	}

	/**
	 * Sets only the name; getThingID and getID then return null.
	 */
	public Thing(String thingName) {
		super(thingName);
	}

	public Thing(Integer thingID, String thingName, String photoURL) {
		super(thingID, thingName);
		this.photoURL = photoURL;
	}

	/**
	 * Leaves thingName null and all four re- counts at 0.
	 */
	public Thing(Integer thingID, String photoURL, int haveCount, int wantCount, int likeCount, int hateCount, Timestamp updated, Timestamp published) {
		super(thingID);
		this.photoURL = photoURL;
		this.haveCount = haveCount;
		this.wantCount = wantCount;
		this.likeCount = likeCount;
		this.hateCount = hateCount;
		this.updated = updated;
		this.published = published;
	}

	/**
	 * Same as the eight-argument form but also sets the four re- counts; the name still stays
	 * null.
	 */
	public Thing(Integer thingID, String photoURL, int haveCount, int wantCount, int likeCount, int hateCount, int reHaveCount, int reWantCount, int reLikeCount, int reHateCount, Timestamp updated, Timestamp published) {
		super(thingID);
		this.photoURL = photoURL;
		this.haveCount = haveCount;
		this.wantCount = wantCount;
		this.likeCount = likeCount;
		this.hateCount = hateCount;
		this.reHaveCount = reHaveCount;
		this.reWantCount = reWantCount;
		this.reLikeCount = reLikeCount;
		this.reHateCount = reHateCount;
		this.updated = updated;
		this.published = published;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public int getHaveCount() {
		return haveCount;
	}

	public int getWantCount() {
		return wantCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getHateCount() {
		return hateCount;
	}

	public int getReHaveCount() {
		return reHaveCount;
	}

	public int getReWantCount() {
		return reWantCount;
	}

	public int getReLikeCount() {
		return reLikeCount;
	}

	public int getReHateCount() {
		return reHateCount;
	}

	public Timestamp getUpdated() {
		return updated;
	}

	public Timestamp getPublished() {
		return published;
	}

}
