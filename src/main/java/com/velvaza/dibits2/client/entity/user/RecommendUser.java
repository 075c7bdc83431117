/*
 * Pairs a User with a recommendation string; both are set once by the constructor and then only
 * read.
 */
package com.velvaza.dibits2.client.entity.user;

public class RecommendUser {

	private User user;
	private String recommend;
	
	public RecommendUser(User user, String recommend) {
		this.user = user;
		this.recommend = recommend;
	}

	public User getUser() {
		return user;
	}

	public String getRecommend() {
		return recommend;
	}
}
