/*
 * Read-only view of one event's home page: identity, starter, two counts and previews of friends
 * and posts, all fixed by the single constructor with no setters.
 */
package com.velvaza.dibits2.client.entity.event;

import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.user.TinyUser;

import java.util.ArrayList;

public class EventHomePage {
	
	/**
	 * Plain int id, so unlike TinyEvent it cannot be null and defaults to nothing but the value
	 * passed in.
	 */
	private int eventID;
	private String eventName;
	private TinyUser startedBy;
	private int joinerCount;
	private int picCount;
	/**
	 * Both preview lists keep the caller's references, so later changes to them show through the
	 * getters.
	 */
	private  ArrayList<TinyUser> friendOverView;
	private  ArrayList<Post> postOverView;
	
	public  EventHomePage(int eventID, String eventName, TinyUser startedBy,
			int joinerCount, int picCount, ArrayList<TinyUser> friendOverView,
			ArrayList<Post> postOverView) {

		this.eventID = eventID;
		this.eventName = eventName;
		this.startedBy = startedBy;
		this.joinerCount = joinerCount;
		this.picCount = picCount;
		this.friendOverView = friendOverView;
		this.postOverView = postOverView;
	}

	public int getEventID() {
		return eventID;
	}

	public String getEventName() {
		return eventName;
	}

	public TinyUser getStartedBy() {
		return startedBy;
	}

	public int getJoinerCount() {
		return joinerCount;
	}

	public int getPicCount() {
		return picCount;
	}



	public ArrayList<TinyUser> getFriendOverView() {
		return friendOverView;
	}



	public ArrayList<Post> getPostOverView() {
		return postOverView;
	}

}
