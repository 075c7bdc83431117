package com.velvaza.dibits.cache.viewdata;

import com.velvaza.dibits.util.Tools;

/**
 * Text of one tag button and its width in bytes
 */
public class TagData extends BaseData {

	private String tag;
	private int byteLength;

	public TagData(String tag) {
		this.tag = tag;
		this.byteLength = Tools.getStringByteLength(tag);
	}

	public String getTag() {
		return tag;
	}

	public int getByteLength() {
		return byteLength;
	}
}
