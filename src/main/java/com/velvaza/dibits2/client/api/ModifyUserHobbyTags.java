/*
 * Sends interest-tag updates through UserTagApi.modifyInterestTags with a user ID, email, password
 * and tag list. Only testModify fills the list; because JUnit 3 builds a fresh TestCase instance
 * for each test method, the other two tests receive the same field empty. The bad-ID case expects
 * the auth-failed code.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserTagApi;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class ModifyUserHobbyTags extends TestCase{

	public ModifyUserHobbyTags(String name) {
		super(name);
	}
	
	Integer userID = 10;
	Integer errorID = -2;
	String email ="";
	String password = "changeme";
	/**
	 * Instance field, so tags added in one test method are not seen by the others.
	 */
	List<Tag> tags = new ArrayList<Tag>();

	@Test
	public void testModify(){
		try {
			// i runs from 5 to 12, adding eight tags with those IDs.
			for(int i=5;i<13;i++){
				tags.add(new Tag(i));
			}
			UserTagApi.modifyInterestTags(userID, email, password, tags);
		} catch (DibitsExceptionC e) {
			fail(e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Test
	public void testWithErrorUserID(){
		try {
			UserTagApi.modifyInterestTags(errorID, email, password, tags);
		} catch (DibitsExceptionC e) {
			assertEquals(DEC.Commons.CLIENT_AUTH_FAILED.getCode(), e.getErrorCode());
			e.printStackTrace();
		}
	}
	
	@Test
	public void testWithNoTags(){
		try {
			// User 11 is sent with empty email and password and, in a fresh instance, an empty tag
			// list, and the test expects no exception.
			UserTagApi.modifyInterestTags(11, "","", tags);
		} catch (DibitsExceptionC e) {
			fail(e.getMessage());
			e.printStackTrace();
		}
	}
}
