/*
 * Logs in through UserAPI.login with the email and password fields and checks that the returned
 * TinyUser has ID 10 and the expected name. Two further tests send an empty email or an empty
 * password and expect the client auth-failed error code.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.TestCase;

import org.junit.Test;

public class Login extends TestCase{

	Integer userID = 10;
	String email = "";
	String password = "changeme";
	
	public Login(String name){
		super(name);
	}
	
	@Test
	public void testLoginNormal(){
		try {
			TinyUser user = UserAPI.login(email, password);
			assertNotNull(user);
			assertEquals(10, user.getID().intValue());
			assertEquals("", user.getUserName());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
	
	@Test
	public void testLoginWithErrorEmail(){
		try {
			// The valid password is kept, so only the email differs from the normal login; the
			// next test keeps the email and blanks the password.
			UserAPI.login("", password);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			assertEquals(DEC.Commons.CLIENT_AUTH_FAILED.getCode(), e.getErrorCode());
		}
	}
	
	@Test
	public void testLoginWithErrorPwd(){
		try {
			UserAPI.login(email, "");
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			assertEquals(DEC.Commons.CLIENT_AUTH_FAILED.getCode(), e.getErrorCode());
		}
	}
}
