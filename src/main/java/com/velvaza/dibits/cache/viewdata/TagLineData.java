package com.velvaza.dibits.cache.viewdata;

import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.ArrayList;

/**
 * One row of a tag list: a title row (nowTitle 1: my frequently used tags, 2: hot tags) or a row of tags (nowTitle 0)
 */
public class TagLineData extends BaseData {

	public static final byte TITLE_NONE = 0;
	public static final byte TITLE_USER = 1;
	public static final byte TITLE_HOT = 2;

	private byte nowTitle;
	private ArrayList<Tag> tagLine;

	public TagLineData(byte nowTitle) {
		this.nowTitle = nowTitle;
		this.tagLine = new ArrayList<Tag>();
	}

	public TagLineData(ArrayList<Tag> tagLine) {
		this.nowTitle = TITLE_NONE;
		this.tagLine = tagLine;
	}

	public byte getNowTitle() {
		return nowTitle;
	}

	public ArrayList<Tag> getTagLine() {
		return tagLine;
	}
}
