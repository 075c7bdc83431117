/*
 * Holds an event id and name, with no accessors or constructor.
 */
package com.velvaza.dibits2.client.entity.event;

public class SuggestEvent {

	private Integer eventID;
	private String eventName;

}
