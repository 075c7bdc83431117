/*
 * Integration checks on UserAPI.getUserExhibitionHall: for user 12 one test compares the thing
 * names of the first want and have overview entries, and the other passes ID -1 and expects the
 * resource-not-exist code on the thrown DibitsExceptionC.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.entity.user.UserExhibitionHall;
import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import junit.framework.TestCase;

import org.junit.Test;

public class GetUserHomeShow extends TestCase{

	public GetUserHomeShow(String name) {
		super(name);
	}

	@Test
	public void testGet(){
		try {
			UserExhibitionHall hall = UserAPI.getUserExhibitionHall(12);
			assertNotNull(hall);
			// get(0) needs at least one want entry; an empty list throws IndexOutOfBoundsException
			// instead of failing the assertion.
			assertEquals("", hall.getWantOverview().get(0).getThingName());
			assertEquals("", hall.getHaveOverview().get(0).getThingName());
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
	
	@Test
	public void testGetWithErrorID(){
		try {
			UserAPI.getUserExhibitionHall(-1);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			assertEquals(DEC.Commons.CLIENT_RESOURCE_NOT_EXIST.getCode(), e.getErrorCode());
		}
	}
}
