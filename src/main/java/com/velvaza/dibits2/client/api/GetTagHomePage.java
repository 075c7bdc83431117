/*
 * JUnit 3 test that fetches the home page of one fixed tag for one fixed user and passes only if
 * the result is non-null.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.entity.tag.TagHomePage;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.TestCase;

import org.junit.Test;

public class GetTagHomePage extends TestCase{

	Integer tagID = 173;
	Integer userID = 1;

	public GetTagHomePage(String name) {
		super(name);
	}

	@Test
	public void testGet() {
		try {
			TagHomePage tagHome = TagApi.getTagHomePage(tagID, userID);
			assertNotNull(tagHome);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
}
