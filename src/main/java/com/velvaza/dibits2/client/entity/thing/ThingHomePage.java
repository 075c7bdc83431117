/*
 * Bundles what a thing's home page shows: its ID and name, an event count, and three lists of
 * photo post overviews, tags and posts with replies. The constructor stores the lists themselves,
 * not copies, so the getters hand back the same ArrayList objects. Any change a caller makes to
 * one of those lists is visible through this instance.
 */
package com.velvaza.dibits2.client.entity.thing;

import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.ArrayList;

public class ThingHomePage {

	private int thingID;
	private String thingName;

	private int eventCount;
	private int haveCount;
	private int wantCount;
	private int likeCount;
	private int hateCount;
	/**
	 * No constructor assigns the have, want, like, hate or re- counts, so each of their getters
	 * returns 0.
	 */
	private int reHaveCount;
	private int reWantCount;
	private int reLikeCount;
	private int reHateCount;

	private ArrayList<PostOverview> photoOverview;
	private ArrayList<Tag> tagOverview;
	private ArrayList<PostWithReply> posts;

	/**
	 * No argument is checked, so a null list is stored and later returned as null.
	 */
	public ThingHomePage(int thingID, String thingName, int eventCount, ArrayList<PostOverview> photoOverview,
						 ArrayList<Tag> tagOverview, ArrayList<PostWithReply> posts) {
		this.thingID = thingID;
		this.thingName = thingName;

		this.eventCount = eventCount;
		this.photoOverview = photoOverview;
		this.tagOverview = tagOverview;
		this.posts = posts;
	}

	public int getThingID() {
		return thingID;
	}

	public String getThingName() {
		return thingName;
	}

	public int getEventCount() {
		return eventCount;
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

	public ArrayList<PostOverview> getPhotoOverview() {
		return photoOverview;
	}

	public ArrayList<Tag> getTagOverview() {
		return tagOverview;
	}

	public ArrayList<PostWithReply> getPosts() {
		return posts;
	}

}
