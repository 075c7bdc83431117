/*
 * Row of the place list. Its two text views, locationName and locationAddress, are listed in
 * initViewProperty under the same names as the fields. setLocationName and setLocationDetail only
 * set their text, so they need those views in place first.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvaza.dibits.view.item.ViewProperty;

import java.util.HashMap;

/**
 * One place in PostCreateLocation: its name and address
 */
public class PostCreateLocationListItem extends BaseLinearLayoutView {

	private TextView locationName;
	private TextView locationAddress;

	public PostCreateLocationListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> properties = new HashMap<String, ViewProperty>();
		properties.put("locationName", new ViewProperty(false));
		properties.put("locationAddress", new ViewProperty(false));
		return properties;
	}

	public void setLocationName(String name) {
		locationName.setText(name);
	}

	public void setLocationDetail(String address) {
		locationAddress.setText(address);
	}
}
