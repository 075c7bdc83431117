/*
 * Pairs a TinyEvent with an updated Timestamp; both come from the constructor and never change,
 * since only getters follow.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.event.TinyEvent;

import java.sql.Timestamp;

public class UserEvent {

	private TinyEvent event;
	private Timestamp updated;

	public UserEvent(TinyEvent event, Timestamp updated) {
		this.event = event;
		this.updated = updated;
	}

	public TinyEvent getEvent() {
		return event;
	}

	public Timestamp getUpdated() {
		return updated;
	}
}
