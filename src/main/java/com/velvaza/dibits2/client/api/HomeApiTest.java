/*
 * JUnit 4 smoke tests that only check that PostApi.getPostsHomePage and TagApi.getTagsHomePage
 * return a non-null page object; any DibitsExceptionC is printed and turned into a bare failure.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.entity.post.PostsHomePage;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Runs through JUnit 4 annotations rather than TestCase, so assertions go through the static
 * Assert methods.
 */
public class HomeApiTest {
	
	@Test
	public void testGetPostHome() {
		try {
			PostsHomePage bean = PostApi.getPostsHomePage(null,null);
			Assert.assertNotNull(bean);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetTagHome() {
		try {
			TagsHomePage bean = TagApi.getTagsHomePage(1, null, null);
			Assert.assertNotNull(bean);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
}
