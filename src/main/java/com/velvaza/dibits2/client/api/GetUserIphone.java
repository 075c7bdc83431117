/*
 * Lists user 10's iPhone devices with UserAPI.getAllUserIPhoneDevices, sending the email and
 * password fields as credentials alongside the ID, and compares the first device's token.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.UserDevice;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.List;

import junit.framework.TestCase;

import org.junit.Test;

public class GetUserIphone extends TestCase{

	String email ="";
	String password = "changeme";
	Integer userID = 10;
	
	public GetUserIphone(String name){
		super(name);
	}

	@Test
	public void testGet() {
		try {
			List<UserDevice> lists = UserAPI.getAllUserIPhoneDevices(email, password, userID);
			// Indexing 0 needs at least one device in the returned list.
			assertEquals("", lists.get(0).getToken());
		} catch (DibitsExceptionC e) {
			fail(e.getMessage());
			e.printStackTrace();
		}
	}
}
