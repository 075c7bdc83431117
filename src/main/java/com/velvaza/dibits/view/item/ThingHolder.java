/*
 * Looks up the name, four count text fields and icon of one list row once, so the row can keep
 * this holder and be refilled without searching its views again.
 */
package com.velvaza.dibits.view.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;

/**
 * Widgets of one row of R.layout.list_thing_item
 */
public class ThingHolder {

	public TextView name;
	public TextView ctn_have;
	public TextView ctn_want;
	public TextView ctn_like;
	public TextView ctn_hate;
	public ImageView icon;

	/**
	 * Each lookup runs against the given row view; an id missing from that view leaves its field
	 * null instead of failing here.
	 */
	public ThingHolder(View view) {
		name = (TextView) view.findViewById(R.id.name);
		ctn_have = (TextView) view.findViewById(R.id.ctn_have);
		ctn_want = (TextView) view.findViewById(R.id.ctn_want);
		ctn_like = (TextView) view.findViewById(R.id.ctn_like);
		ctn_hate = (TextView) view.findViewById(R.id.ctn_hate);
		icon = (ImageView) view.findViewById(R.id.icon);
	}
}
