/*
 * Bundles the four event lists of the events home page.
 */
package com.velvaza.dibits2.client.entity.event;

import java.util.ArrayList;

public class EventsHomePage {
	/**
	 * Top entries hold only the lighter TinyEvent, while the other three lists hold full Event
	 * objects.
	 */
	private ArrayList<TinyEvent> top;
	private ArrayList<Event> trendingToday;
	private ArrayList<Event> staffFavorites;
	private ArrayList<Event> latest;

	/**
	 * Lists are stored as given; any may be null.
	 */
	public EventsHomePage(ArrayList<TinyEvent> top,
			ArrayList<Event> trendingToday, ArrayList<Event> staffFavorites,
			ArrayList<Event> latest) {
		this.top = top;
		this.trendingToday = trendingToday;
		this.staffFavorites = staffFavorites;
		this.latest = latest;
	}

	public ArrayList<TinyEvent> getTop() {
		return top;
	}

	public void setTop(ArrayList<TinyEvent> top) {
		this.top = top;
	}

	public ArrayList<Event> getTrendingToday() {
		return trendingToday;
	}

	public void setTrendingToday(ArrayList<Event> trendingToday) {
		this.trendingToday = trendingToday;
	}

	public ArrayList<Event> getStaffFavorites() {
		return staffFavorites;
	}

	public void setStaffFavorites(ArrayList<Event> staffFavorites) {
		this.staffFavorites = staffFavorites;
	}

	public ArrayList<Event> getLatest() {
		return latest;
	}

	public void setLatest(	ArrayList<Event> latest) {
		this.latest = latest;
	}

}
