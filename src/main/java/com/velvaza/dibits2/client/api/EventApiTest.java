/*
 * JUnit tests that call EventApi's static methods, so their outcome depends on the server and the
 * data it holds. Success-path tests fail on any DibitsExceptionC. Negative tests call
 * Assert.fail() right after a request that should throw, so reaching that line counts as failure.
 * Two creation tests only print the exception and pass in either case. The paging tests share the
 * startIndex and maxResult fields declared at the end of the class.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.event.EventsHomePage;
import com.velvaza.dibits2.client.entity.event.SuggestEvent;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class EventApiTest {

	@Test
	public void testCreateEvent() {
		try {
			// The sponsor is user 25, and any positive id passes, including one recovered from a
			// name conflict.
			int eventID = EventApi.createEvent("我的厨房2", 25);
			Assert.assertTrue(eventID > 0);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testCreateEventByWrongSponser() {
		try {
			// Neither outcome fails this test, because the exception is only printed.
			EventApi.createEvent("我的厨房", 2).intValue();
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testCreateEventByConflicName() {
		try {
			int eventID = EventApi.createEvent("我的厨房", 3);
			Assert.assertTrue(eventID > 0);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testCreateExistEvent() {
		try {
			// The name is made unique with the current time, so the first call creates the event.
			// The second call hits the name conflict and relies on createEvent reading the
			// existing id from the error message, so both ids must be equal.
			String eventName = "测试活动" + System.currentTimeMillis();
			int oldEvent = EventApi.createEvent(eventName, 25).intValue();
			int newEvent = EventApi.createEvent(eventName, 25).intValue();
			Assert.assertEquals(oldEvent, newEvent);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testGetLatestEvents() {
		try {
			// With two Integer fields and a boolean, this resolves to the (startIndex, maxResult,
			// containTop) overload. It sends start index 21 and whatever count API.validQueryCount
			// makes of the null maxResult.
			ArrayList<Event> results = EventApi.getLatestEvents(startIndex, maxResult, true);
			Assert.assertTrue(results.size() > 0);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testGetAllLatestEvents() {
		try {
			// The int literals pick the index-based overload over the Timestamp one. There is no
			// user filter, and paging starts at index 21 for 20 results.
			ArrayList<Event> results = EventApi.getAllLatestEvents(null, 21, 20, true);
			Assert.assertTrue(results.size() > 0 ? true : false);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testGetEventsHome() {
		try {
			EventsHomePage results = EventApi.getEventsHomePage();
			Assert.assertTrue(results != null);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testGetEventHome() {
		try {
			int eventID = 47;
			Integer userID = null;
			EventHomePage results = EventApi.getEventMeta(eventID, userID);
			Assert.assertTrue(results != null);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testGetEventHomeByUser() {
		try {
			int eventID = 47;
			Integer userID = 3;
			EventHomePage results = EventApi.getEventMeta(eventID, userID);
			Assert.assertTrue(results != null);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	/**
	 * User 2 is expected to be refused for event 47, so a normal return fails the test.
	 */
	@Test
	public void testGetEventHomeByWrongUser() {
		int eventID = 47;
		try {
			Integer userID = 2;
			EventApi.getEventMeta(eventID, userID);
			Assert.fail();
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testGetWrongEventHome() {
		// Event 1 is expected not to exist, so getEventMeta must throw.
		int eventID = 1;
		Integer userID = null;
		try {
			EventApi.getEventMeta(eventID, userID);
			Assert.fail();
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testGetEventPost() {
		try {
			int eventID = 1;
			Integer userID = 1;
			// Index-based info flow sorted by time for event 1 as user 1. It passes only if at
			// least one post comes back.
			ArrayList<Post> results = EventApi.getEventInfoFlow(eventID, EventApi.FILER_TIME, userID,
					startIndex, maxResult);
			Assert.assertTrue(results.size() > 0 ? true : false);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	/**
	 * The default method {@link EventApi#getEventPosts(int)} has been deprecated.
	 */
	@Test
	public void testGetWrongEventPost() {
		int eventID = 1;
		Integer userID = null;
		try {
			// The deprecated index variant, with no user, is expected to be rejected by the
			// server.
			EventApi.getEventPosts(eventID, userID, startIndex, maxResult);
			Assert.fail();
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testEventsSuggest() {
		Integer userID = 1;
		Integer thingID = 5;
		String thingName = "ddd";
		try {
			List<SuggestEvent> suggestEvents = EventApi.eventsSuggest(userID, thingID, thingName);
			Assert.assertNotNull(suggestEvents);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testEventsSuggestWithNullUserID() {
		Integer thingID = 5;
		String thingName = "ddd";
		try {
			EventApi.eventsSuggest(null, thingID, thingName);
			Assert.fail();
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
		}
	}

	@Test
	public void testEventsSuggestWithWrongUserID() {
		Integer userID = 1111;
		Integer thingID = 5;
		String thingName = "ddd";
		try {
			List<SuggestEvent> suggestEvents = EventApi.eventsSuggest(userID, thingID, thingName);
			Assert.assertNotNull(suggestEvents);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	@Test
	public void testGetEventAlbum() {
		try {
			// Album of event 5, filtered by time for user 1, with start index 1 and five results.
			// Only a non-null list is required.
			List<Post> list = EventApi.getEventAlbum(5, EventApi.FILER_TIME, 1, 1, 5);
			Assert.assertNotNull(list);
		} catch (DibitsExceptionC e) {
			e.printStackTrace();
			Assert.fail();
		}
	}

	/**
	 * JUnit creates a new instance for each test, so these values start fresh every time. The null
	 * maxResult is left for API.validQueryCount to handle.
	 */
	Integer startIndex = 21;
	Integer maxResult = null;
}
