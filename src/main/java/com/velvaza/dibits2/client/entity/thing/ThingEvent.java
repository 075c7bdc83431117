/*
 * Pairs a TinyEvent with an updated Timestamp; both are set once by the constructor and exposed
 * only through getters, so an instance never changes.
 */
package com.velvaza.dibits2.client.entity.thing;

import com.velvaza.dibits2.client.entity.event.TinyEvent;

import java.sql.Timestamp;

public class ThingEvent {

    private TinyEvent event;
    private Timestamp updated;

    public ThingEvent(TinyEvent event, Timestamp updated) {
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
