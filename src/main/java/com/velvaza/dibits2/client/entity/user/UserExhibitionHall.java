/*
 * Mutable holder for a user's exhibition-hall view: two lists of post overviews, eight boxed
 * counters, two photo URLs and a list of event overviews, each with a plain getter and setter. No
 * field has a default, so every counter and list reads null until its setter runs, and callers
 * must check before unboxing.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.event.EventOverview;
import com.velvaza.dibits2.client.entity.post.PostOverview;

import java.util.List;

public class UserExhibitionHall {
	/**
	 * Setters here store the given list reference as-is, so later changes to the caller's list
	 * show through the getter.
	 */
	private List<PostOverview> haveOverview;
	private List<PostOverview> wantOverview;
	/**
	 * Counters are Integer rather than int so an unset value stays null; unboxing one that was
	 * never set throws NullPointerException.
	 */
	private Integer haveCount;
	private Integer wantCount;
	private Integer likeCount;
	private Integer hateCount;
	/**
	 * The re-prefixed counts are separate fields with their own setters; nothing here ties them to
	 * the counts above.
	 */
	private Integer reHaveCount;
	private Integer reWantCount;
	private Integer reLikeCount;
	private Integer reHateCount;
	/**
	 * Photo URLs are kept as raw strings with no format check.
	 */
	private String likePhotoURL;
	private String hatePhotoURL;
	private List<EventOverview> eventOverview;

	public List<PostOverview> getHaveOverview() {
		return haveOverview;
	}

	public void setHaveOverview(List<PostOverview> haveOverview) {
		this.haveOverview = haveOverview;
	}

	public List<PostOverview> getWantOverview() {
		return wantOverview;
	}

	public void setWantOverview(List<PostOverview> wantOverview) {
		this.wantOverview = wantOverview;
	}

	public Integer getHaveCount() {
		return haveCount;
	}

	public void setHaveCount(Integer haveCount) {
		this.haveCount = haveCount;
	}

	public Integer getWantCount() {
		return wantCount;
	}

	public void setWantCount(Integer wantCount) {
		this.wantCount = wantCount;
	}

	public Integer getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(Integer likeCount) {
		this.likeCount = likeCount;
	}

	public Integer getHateCount() {
		return hateCount;
	}

	public void setHateCount(Integer hateCount) {
		this.hateCount = hateCount;
	}

	public Integer getReHaveCount() {
		return reHaveCount;
	}

	public void setReHaveCount(Integer reHaveCount) {
		this.reHaveCount = reHaveCount;
	}

	public Integer getReWantCount() {
		return reWantCount;
	}

	public void setReWantCount(Integer reWantCount) {
		this.reWantCount = reWantCount;
	}

	public Integer getReLikeCount() {
		return reLikeCount;
	}

	public void setReLikeCount(Integer reLikeCount) {
		this.reLikeCount = reLikeCount;
	}

	public Integer getReHateCount() {
		return reHateCount;
	}

	public void setReHateCount(Integer reHateCount) {
		this.reHateCount = reHateCount;
	}

	public String getLikePhotoURL() {
		return likePhotoURL;
	}

	public void setLikePhotoURL(String likePhotoURL) {
		this.likePhotoURL = likePhotoURL;
	}

	public String getHatePhotoURL() {
		return hatePhotoURL;
	}

	public void setHatePhotoURL(String hatePhotoURL) {
		this.hatePhotoURL = hatePhotoURL;
	}

	public List<EventOverview> getEventOverview() {
		return eventOverview;
	}

	public void setEventOverview(List<EventOverview> eventOverview) {
		this.eventOverview = eventOverview;
	}
}
