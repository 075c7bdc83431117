/*
 * Runs ThingApi lookups against the server that API.SERVER_URI points to, so each outcome depends
 * on that server's data. A DibitsExceptionC fails only the first test; the other two print it and
 * still pass.
 */
package com.velvaza.dibits2.client.api.thing;

import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.thing.ThingHomePage;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

import junit.framework.Assert;

import org.junit.Test;

public class ThingApiTest{
	
	@Test
	public void testGetHomePage(){
		int thingID = 1656;
		try {
			ThingHomePage results = ThingApi.getHomePage(thingID);
			Assert.assertNotNull(results);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}
	
	@Test
	public void testGetHomePageByWrongThing(){		
		// This test passes whether the server returns a page or throws DibitsExceptionC, because
		// the catch only prints the trace.
		int thingID = 8;//thing ID is not correct
		try {
			ThingHomePage results = ThingApi.getHomePage(thingID);
			Assert.assertNotNull(results);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}
	
	@Test
	public void testGetThingEvents(){
		try{
			int thingID = 4;
			ArrayList<Event> results = ThingApi.getEvents(thingID);
			Assert.assertNotNull(results);
			Assert.assertTrue(results.size()==6);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}
}
