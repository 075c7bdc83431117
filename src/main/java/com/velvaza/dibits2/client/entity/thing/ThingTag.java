/*
 * Pairs a Tag with an updated Timestamp; the constructor sets both without checks, and no setter
 * changes them afterwards.
 */
package com.velvaza.dibits2.client.entity.thing;

import com.velvaza.dibits2.client.entity.tag.Tag;

import java.sql.Timestamp;

public class ThingTag {

	private Tag tag;
	private Timestamp updated;
	
	public ThingTag(Tag tag, Timestamp updated) {
		this.tag = tag;
		this.updated = updated;
	}

	public Tag getTag() {
		return tag;
	}

	public Timestamp getUpdated() {
		return updated;
	}
	
}
