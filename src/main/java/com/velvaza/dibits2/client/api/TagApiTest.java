/*
 * Integration tests that call TagApi against the server at API.SERVER_URI and need it running with
 * matching data. Tag 173 and user 1 must exist, and tag 173 must have exactly two hot users and
 * two hot things. Most tests fail on DibitsExceptionC. The null paging fields let the API apply
 * its default start index and count.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.entity.tag.TagHomePage;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.user.User;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;

public class TagApiTest {
	
	Integer startIndex = null;
	Integer maxResult = null;
	
	@Test
	public void testGetTagsHomePage() {
		
		try {
			TagsHomePage home = TagApi.getTagsHomePage(1, startIndex, maxResult);
			Assert.assertNotNull(home);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetTagHomePage() {
		
		try {
			TagHomePage tagHome = TagApi.getTagHomePage(173, 1);
			Assert.assertNotNull(tagHome);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetWrongTagHomePage() {
		
		try {
			// There is no assertion here: the test passes whether or not the lookup of tag 3
			// throws.
			TagApi.getTagHomePage(3, 1);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}
	
	@Test
	public void testGetTagHotUsers() {
		
		try {
			ArrayList<User> users = TagApi.getTagHotUsers(173, 1, startIndex, maxResult);
			
			// Expects exactly two, which ties this test to the server's current data for tag 173.
			Assert.assertEquals(users.size(), 2);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetTagHotThings() {
		
		try {
			ArrayList<Thing> things = TagApi.getTagHotThings(173, 1, startIndex, maxResult);
			
			Assert.assertEquals(things.size(), 2);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testAddTag() {
		try {
			// Produces a name from Tag0 to Tag99999; for example, a clock ending in 12345 gives
			// Tag12345. This way repeated runs rarely reuse a name.
			long num = System.currentTimeMillis() % 100000;
			String tagName = "Tag" + num;
			TagApi.addTag(tagName, 1);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testTagsSuggest() {
		
		Integer userID = 1;
		Integer thingID = 5;
		String thingName = "ddd";
		
		try {
			// Both thingID and thingName are set, so only tid reaches the server.
			TagApi.tagsSuggest(userID, thingID, thingName);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetTagInfoFlow() {
		try {
			TagApi.getTagInfoFlow(1);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetTagAlbum() {
		try {
			TagApi.getTagAlbum(1);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
    public void testGetTagWaterfall() {
		try {
			TagApi.getTagWaterfall(1);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
}
