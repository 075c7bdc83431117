/*
 * Loads user 10's posts by type through UserPostsApi.getUserPost, and the type decides which
 * nested object carries the name: type 1100 results are read through getEvent, type 1200 through
 * getThing. A separate test passes UID -1 and expects the resource-not-exist error code.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

import junit.framework.TestCase;

import org.junit.Test;

public class GetUserPost extends TestCase{

	public GetUserPost(String name) {
		super(name);
	}
	
	int targetUID = 10;
	/**
	 * Type 1100 is used by both tests, while the second call in testGet passes 1200 with an
	 * explicit short cast.
	 */
	Short postType = 1100;
	
	@Test
	public void testGet(){
		try {
			ArrayList<PostWithReply> lists = UserPostsApi.getUserPost(targetUID, postType);
			assertNotNull(lists);
			assertEquals("\u6211\u8981\u6253\u91d1\u8d85123\uff01",lists.get(0).getEvent().getEventName());
			
			ArrayList<PostWithReply> lists1 = UserPostsApi.getUserPost(targetUID, (short)1200);
			assertNotNull(lists1);
			assertEquals("", lists1.get(0).getThing().getThingName());
		} catch (DibitsExceptionC e) {
			fail(e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Test
	public void testGetWithErrorID(){
		try {
			UserPostsApi.getUserPost(-1, postType);
		} catch (DibitsExceptionC e) {
			assertEquals(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST.getCode(), e.getErrorCode());
			e.printStackTrace();
		}
	}
}
