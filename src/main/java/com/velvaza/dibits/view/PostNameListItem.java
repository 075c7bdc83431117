/*
 * Row for one thing in the name search list: setData writes the name and the have and want counts,
 * then asks ImageController for the photo, passing along the caller's handler.
 */
package com.velvaza.dibits.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.cache.Image.ImageController;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.entity.thing.Thing;

import java.util.HashMap;

/**
 * One thing found in PostNameView: photo, name, have and want counts
 */
public class PostNameListItem extends BaseLinearLayoutView {

	private ImageView thingPhoto;
	private TextView thingName;
	private TextView haveCount;
	private TextView wantCount;

	public PostNameListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> properties = new HashMap<String, ViewProperty>();
		properties.put("thingPhoto", new ViewProperty(false));
		properties.put("thingName", new ViewProperty(false));
		properties.put("haveCount", new ViewProperty(false));
		properties.put("wantCount", new ViewProperty(false));
		return properties;
	}

	/**
	 * @param handler told when the photo has been downloaded, to draw the list again
	 */
	public void setData(Thing thing, Handler handler) {
		thingName.setText(thing.getThingName());
		// The counts are turned into text first; an int passed straight to setText would be read
		// as a string resource id.
		haveCount.setText(String.valueOf(thing.getHaveCount()));
		wantCount.setText(String.valueOf(thing.getWantCount()));

		// Starts null, so a thing with no photo URL clears any bitmap this view showed before.
		Bitmap bitmap = null;
		if (thing.getPhotoURL() != null) {
			bitmap = ImageController.getInstance().getBitmap(thing.getPhotoURL(), handler);
		}
		thingPhoto.setImageBitmap(bitmap);
	}
}
