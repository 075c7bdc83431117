/*
 * Calls getWoulaPhotoURL with no user, so the request carries only the source parameter. The test
 * requires a non-null reply and no DibitsExceptionC.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.Assert;

import org.junit.Test;

public class UpYunApiTest {

	@Test
	public void testGetWoulaPhotoURL() {
		String source = "http://img-post.example/normal/e-jw1d-4875.jpg!middle.jpg";
		
		try {
			String photoURL = UpYunApi.getWoulaPhotoURL(null, source);
			Assert.assertNotNull(photoURL);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
}
