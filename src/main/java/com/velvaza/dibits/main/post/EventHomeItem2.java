/*
 * Displays two event cells side by side. init looks up both cells' views, gives both cover views
 * the same listener and adds black text shadows. initData stores both events, fills in names,
 * counts and promotion badges, tags the covers with their list positions and loads both photos.
 * showAll and hideAll reload or clear the two photos from the stored events, so they need initData
 * to have run.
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

public class EventHomeItem2 extends RelativeLayout implements WoulaPhotoShowHide
{
	private TinyEvent tinyEvent1 , tinyEvent2;
	private SmartImageView event1 , event2;
	private TextView eventName1 , eventCount1 , eventName2 , eventCount2;
	private View eventPromotion1 , eventPromotion2;
	
	public EventHomeItem2(Context context)
	{
		super(context);
	}

	public EventHomeItem2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EventHomeItem2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void init(OnClickListener clickListener)
	{
		try
		{
			event1 = (SmartImageView) findViewById(R.id.event1);
			event2 = (SmartImageView) findViewById(R.id.event2);
			eventPromotion1 = findViewById(R.id.eventPromotion1);
			eventPromotion2 = findViewById(R.id.eventPromotion2);
			eventName1 = (TextView) findViewById(R.id.eventName1);
			eventName2 = (TextView) findViewById(R.id.eventName2);
			eventCount1 = (TextView) findViewById(R.id.eventCount1);
			eventCount2 = (TextView) findViewById(R.id.eventCount2);
			findViewById(R.id.eventCover1).setOnClickListener(clickListener);
			findViewById(R.id.eventCover2).setOnClickListener(clickListener);
			TextView eventCountView1 = (TextView) findViewById(R.id.eventCountView1);
			TextView eventCountView2 = (TextView) findViewById(R.id.eventCountView2);
			eventName1.setShadowLayer(3, 1, 3, Color.BLACK);
			eventName2.setShadowLayer(3, 1, 3, Color.BLACK);
			eventCount1.setShadowLayer(3, 1, 3, Color.BLACK);
			eventCount2.setShadowLayer(3, 1, 3, Color.BLACK);
			eventCountView1.setShadowLayer(3, 1, 3, Color.BLACK);
			eventCountView2.setShadowLayer(3, 1, 3, Color.BLACK);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Both events must be non-null. A null second event throws at its promotion check, the catch
	 * swallows the exception, and the names, counts, tags and photos below stay as they were.
	 */
	public void initData(TinyEvent tinyEvent1, TinyEvent tinyEvent2, int index)
	{
		try
		{
			this.tinyEvent1 = tinyEvent1;
			this.tinyEvent2 = tinyEvent2;
			
			// Each badge shows only when its own event has a promotion and getIsaward is true.
			if(tinyEvent1.getPromotion() != null && tinyEvent1.getIsaward())
				eventPromotion1.setVisibility(View.VISIBLE);
			else
				eventPromotion1.setVisibility(View.GONE);
			
			if(tinyEvent2.getPromotion() != null && tinyEvent2.getIsaward())
				eventPromotion2.setVisibility(View.VISIBLE);
			else
				eventPromotion2.setVisibility(View.GONE);

			eventName1.setText(tinyEvent1.getEventName());
			eventName2.setText(tinyEvent2.getEventName());
			eventCount1.setText(new StringBuilder().append(tinyEvent1.getPicCount()).toString());
			eventCount2.setText(new StringBuilder().append(tinyEvent2.getPicCount()).toString());
			
			// The covers carry consecutive positions, so the shared listener can read which event
			// was tapped. Example: index 4 tags the left cover 4 and the right cover 5.
			findViewById(R.id.eventCover1).setTag(index);
			// The covers are looked up again here because init does not keep them in fields.
			findViewById(R.id.eventCover2).setTag(index + 1);
			
			event1.setImageUrl(tinyEvent1.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
			event2.setImageUrl(tinyEvent2.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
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
			event1.setImageUrl(tinyEvent1.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
			event2.setImageUrl(tinyEvent2.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Only the bitmaps are cleared; the stored events remain, so showAll can load them again.
	 */
	public void hideAll()
	{
		try
		{
			event1.setImageBitmap(null);
			event2.setImageBitmap(null);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
}
