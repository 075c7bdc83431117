/*
 * Immutable pairing of a tag with the timestamp it was updated, both fixed by the constructor with
 * no setters.
 */
package com.velvaza.dibits2.client.entity.user;

import com.velvaza.dibits2.client.entity.tag.Tag;

import java.sql.Timestamp;

public class UserTag {
	private Tag tag;
	private Timestamp updated;

	public UserTag(Tag tag, Timestamp updated) {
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
