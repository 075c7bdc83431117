/*
 * Fetches user 10's detail record through UserAPI.getUserDetailInfo and checks its ID, user name
 * and gender, then repeats the call with ID -2 and expects the client resource-not-exist error
 * code from the thrown DibitsExceptionC.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.UserDetail;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.TestCase;

import org.junit.Test;

public class GetUserInfo extends TestCase{
	
	String email ="";
	String password = "changeme";
	
	/**
	 * The detail test compares the returned ID with the literal 10, so changing this value means
	 * changing that assertion too.
	 */
	Integer toViewUserId = 10;
	Integer errorViewUserId = -2;
	
	public GetUserInfo(String name){
		super(name);
	}

	@Test
	public void testGetUserDetailInfo() {
		try {
			UserDetail detail = UserAPI.getUserDetailInfo(toViewUserId);
			assertNotNull(detail);
			assertEquals(10, detail.getID().intValue());
			assertEquals("", detail.getUserName());
			assertEquals(1, detail.getGender().intValue());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
	
	@Test
	public void testGetUserDetailInfoWithErrorID(){
		try {
			UserAPI.getUserDetailInfo(errorViewUserId);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			assertEquals(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST.getCode(), e.getErrorCode());
		}
	}
}
