/*
 * Tag with an id, a name or both, one constructor per case, so either field may be null; the
 * fields are protected for subclasses.
 */
package com.velvaza.dibits2.client.entity.tag;

import java.io.Serializable;

public class Tag implements Serializable {

	protected Integer tagID;
	protected String tagName;

	public Tag(String tagName) {
		this.tagName = tagName;
	}

	public Tag(Integer tagID) {
		this.tagID = tagID;
	}

	public Tag(Integer tagID, String tagName) {
		this.tagID = tagID;
		this.tagName = tagName;
	}

	public Integer getTagID() {
		return tagID;
	}

	public String getTagName() {
		return tagName;
	}

}
