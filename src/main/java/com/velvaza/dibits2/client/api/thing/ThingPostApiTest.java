/*
 * Calls each ThingPostApi query family against the live server and fails a test whenever the call
 * throws DibitsExceptionC. Most tests only check that the request succeeds; two also pin exact
 * result counts to the server's data.
 */
package com.velvaza.dibits2.client.api.thing;

import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;

public class ThingPostApiTest{
	/**
	 * Shared thing and user IDs for the tests that don't pass literals. userID autoboxes where an
	 * overload takes an Integer.
	 */
	int thingID = 1660;
	int userID = 1;
	
	@Test
	public void testGetPosts(){
		try {
			ArrayList<PostWithReply> posts =  ThingPostApi.getRecentPosts(thingID , userID);
			Assert.assertNotNull(posts);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetHotPosts(){
		try {
			ThingPostApi.getHotPosts(thingID, userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}	
	
	@Test
	public void testGetFriendPosts(){
		try {
			ThingPostApi.getFriendPosts(thingID, userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetPhotos(){
		try {
			ThingPostApi.getRecentPhotos(thingID , userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetHotPhotos(){
		try {
			ThingPostApi.getHotPhotos(thingID , userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetFriendPhotos(){
		try {
			ThingPostApi.getFriendPhotos(thingID , userID);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	@Test
	public void testGetThingHaves() {

		try {
			// The two-argument overload forwards a null start index and count, so the expected
			// nine depends on how validQueryCount and the server treat a null count.
			ArrayList<Post> posts =  ThingPostApi.getThingHaves(4, 1);
			Assert.assertEquals(9, posts.size());

		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}

	}
	@Test
	public void testGetThingPhoto() {
		
		try {
			// Int literals bind to the start-index overload, not the Timestamp one, so the query
			// carries uid=1 plus start-index and max-result taken from the validated 1 and 10.
			ArrayList<PostOverview> posts =  ThingPostApi.getThingPhoto(1643, 1, 1, 10);
			Assert.assertEquals(10, posts.size());
			
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
		
	}
}
