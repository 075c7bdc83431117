/*
 * Carries a thing's photo URL plus its have, want, like and hate counts and the matching re-
 * counts, all read through getters only. Which of these fields are filled depends on the
 * constructor used, and any field left unset keeps its default.
 */
package com.velvaza.dibits2.client.entity.thing;

public class ThingWithCount extends TinyThing {

	private String photoURL;
	private int haveCount;   // post have
	private int wantCount;   //  post want
	private int likeCount;   // 赞
	private int hateCount;
	/**
	 * The re- counts are filled only by the ten-argument constructor below.
	 */
	private int reHaveCount;
	private int reWantCount;
	private int reLikeCount;
	private int reHateCount;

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
	
	/**
	 * Sets the ID and name but leaves the four re- counts at 0.
	 */
	public ThingWithCount(Integer thingID, String thingName, String photoURL, int haveCount, int wantCount, int likeCount, int hateCount) {
		super(thingID, thingName);
		this.photoURL = photoURL;
		this.haveCount = haveCount;
		this.wantCount = wantCount;
		this.likeCount = likeCount;
		this.hateCount = hateCount;
	}
	
	/**
	 * Sets all eight counts but passes only the ID up, so getThingName returns null until
	 * setThingName is called.
	 */
	public ThingWithCount(Integer thingID, String photoURL, int haveCount, int wantCount, int likeCount, int hateCount, int reHaveCount, int reWantCount, int reLikeCount, int reHateCount) {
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
	}
	
}
