/*
 * Holds one content string set at construction, with no accessor.
 */
package com.velvaza.dibits2.client.entity;

public class Recommend {

	private String content;

	public Recommend(String content) {
		this.content = content;
	}

}
