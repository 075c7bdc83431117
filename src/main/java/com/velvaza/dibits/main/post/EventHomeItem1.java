/*
 * Displays a single event cell with a cover photo, the event name, its picture count and a
 * promotion badge. init looks up the views and gives the listener to a cover view tagged 0, so the
 * listener can read which cell was tapped. initData stores the event and fills the views, and
 * showAll and hideAll later reload or clear the photo from that stored event.
 */
package com.velvaza.dibits.main.post;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.loopj.android.image.SmartImageView;

public class EventHomeItem1 extends RelativeLayout implements WoulaPhotoShowHide
{
	private TinyEvent tinyEvent;
	private SmartImageView event0;
	private TextView eventName , eventCount;
	private View eventPromotion0;
	
	public EventHomeItem1(Context context)
	{
		super(context);
	}

	public EventHomeItem1(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EventHomeItem1(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void init(OnClickListener clickListener)
	{
		try
		{
			event0 = (SmartImageView) findViewById(R.id.event0);
			View v = findViewById(R.id.eventCover0);
			eventPromotion0 = findViewById(R.id.eventPromotion0);
			eventName = (TextView) findViewById(R.id.eventName);
			eventCount = (TextView) findViewById(R.id.eventCount);
			TextView eventCountView = (TextView) findViewById(R.id.eventCountView);
			v.setOnClickListener(clickListener);
			v.setTag(0);
			eventName.setShadowLayer(3, 1, 3, Color.BLACK);
			eventCount.setShadowLayer(3, 1, 3, Color.BLACK);
			eventCountView.setShadowLayer(3, 1, 3, Color.BLACK);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	public void initData(TinyEvent tinyEvent)
	{
		try
		{
			this.tinyEvent = tinyEvent;
			
			// The badge shows only when the event has a promotion and getIsaward is true; if
			// either is missing, the badge is hidden.
			if(tinyEvent.getPromotion() != null && tinyEvent.getIsaward())
				eventPromotion0.setVisibility(View.VISIBLE);
			else
				eventPromotion0.setVisibility(View.GONE);

			eventName.setText(tinyEvent.getEventName());
			// The count is turned into a String before it reaches setText.
			eventCount.setText(new StringBuilder().append(tinyEvent.getPicCount()).toString());
			event0.setImageUrl(tinyEvent.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	public void showAll()
	{
		try
		{
			// If this runs before initData, tinyEvent is still null; the exception is caught and
			// printed, and nothing loads.
			event0.setImageUrl(tinyEvent.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}

	
	public void hideAll()
	{
		try
		{
			// Only the bitmap is dropped; the stored event stays, so showAll can load the same
			// photo again.
			event0.setImageBitmap(null);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
}
