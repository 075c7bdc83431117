/*
 * Integration tests that call UserPostsApi's static fetchers against the live server and check
 * only how many items come back, so each expected count holds only for the server's data behind
 * the given user and visitor ids. Each test catches DibitsExceptionC, prints the stack trace and
 * then fails, so a network or parse error fails the test instead of ending it with an error.
 */
package com.velvaza.dibits2.client.api.user;

import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;

public class UserPostApiTest {
	@Test
	public void testGetUserPosts() {
		Integer targetUID = 20;
		Integer visitorID = 16;
		// Both are null, so the paging values sent are whatever API.validStartIndex and
		// API.validQueryCount return for null.
		Integer startIndex = null, maxResult = null;
		try {
			// Same target user and visitor in all four calls; only the post-type code changes, and
			// each code expects its own count.
			ArrayList<PostWithReply> posts = UserPostsApi.getUserPost(targetUID, Short.valueOf((short) 1100), visitorID, startIndex, maxResult);
			Assert.assertEquals(posts.size(), 3);
			
			posts = UserPostsApi.getUserPost(targetUID, Short.valueOf((short) 1200), visitorID, startIndex, maxResult);
			Assert.assertEquals(posts.size(), 3);
			
			posts = UserPostsApi.getUserPost(targetUID, Short.valueOf((short) 2100), visitorID, startIndex, maxResult);
			Assert.assertEquals(posts.size(), 1);
			
			posts = UserPostsApi.getUserPost(targetUID, Short.valueOf((short) 2200), visitorID, startIndex, maxResult);
			Assert.assertEquals(posts.size(), 2);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetUserEventPosts() {
		Integer targetUID = 7;
		Integer visitorID = 16;
		try {
			Assert.assertEquals(20, UserPostsApi.getUserEventPosts(targetUID, visitorID).size());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testGetUserNewsfeed() {
		Integer targetUID = 16;
		Integer visitorID = 8;
		try {
			Assert.assertEquals(20, UserPostsApi.getUserNewsfeed(targetUID, visitorID).size());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetUserAllNewsfeed() {
		Integer targetUID = 16;
		Integer visitorID = 8;
		try {
			Assert.assertEquals(20, UserPostsApi.getUserAllNewsfeed(targetUID, visitorID).size());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetUserHavePhoto() {
		try {
			// Arguments are target user 16, visitor 2, start index 1 and max result 10, so the
			// test expects a full page of 10.
			Assert.assertEquals(10, UserPostsApi.getUserHavePhoto(16, 2, 1, 10).size());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetUserWantPhoto() {
		try {
			Assert.assertEquals(10, UserPostsApi.getUserWantPhoto(16, 2, 1, 10).size());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
}
