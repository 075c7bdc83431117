/*
 * Displays one event with its name, the name of the user who started it, its picture count, a
 * promotion badge and a horizontal strip of photo thumbnails. init looks up the views and keeps
 * the click listener, which each thumbnail created later reuses. initData fills in the text, sizes
 * the user name, grows or hides strip children to match the event's photo list, then loads or
 * clears the thumbnails through showAll or hideAll according to isStop. Strip children are reused
 * across calls and are never removed.
 */
package com.velvaza.dibits.main.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.event.Event;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class EventHomeItem4 extends RelativeLayout implements WoulaPhotoShowHide
{
	/**
	 * Every thumbnail button gets this ID, so the shared listener can tell a thumbnail tap from
	 * other views. The button's tag then holds the Event.
	 */
	public static final int ID_FOR_EVENTHOMEITEM4_ONCLICKLISTENER = -123;
	private Event event;
	private TextView eventName , eventCount , userName;
	private View eventPromotion;
	private LinearLayout eventPhotos;
	/**
	 * Item reads this field when it is built, so init must run before initData adds thumbnails;
	 * otherwise their buttons get a null listener.
	 */
	private OnClickListener clickListener;
	
	public EventHomeItem4(Context context)
	{
		super(context);
	}

	public EventHomeItem4(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EventHomeItem4(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void init(OnClickListener clickListener)
	{
		try
		{
			eventPromotion = findViewById(R.id.eventPromotion);
			eventName = (TextView) findViewById(R.id.eventName);
			userName = (TextView) findViewById(R.id.userName);
			eventCount = (TextView) findViewById(R.id.eventCount3);
			eventPhotos = (LinearLayout) findViewById(R.id.eventPhotos);
			this.clickListener = clickListener;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	public void initData(Event event , boolean isStop)
	{
		try
		{
			this.event = event;
			
			if(event.getPromotion() != null && event.getIsaward())
				eventPromotion.setVisibility(View.VISIBLE);
			else
				eventPromotion.setVisibility(View.GONE);
			
			eventName.setText(event.getEventName());
			userName.setText(event.getStartedBy().getUserName());
			
			// The user name's width is its measured text width plus 12 px, and wider text is
			// capped at 120 px. Example: text measuring 80 px gives 92, and text measuring 150 px
			// gives 120.
			int w = (int) userName.getPaint().measureText(event.getStartedBy().getUserName());
			if(w > 120)
				w = 120;
			else
				w += 12;
				
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) userName.getLayoutParams();
			params.width = w;
			userName.setLayoutParams(params);
			
			eventCount.setText(new StringBuilder().append(event.getPicCount()).toString());
			final ArrayList<String> currentPhoto = event.getCurrentPhoto();
			
			// With no photos the strip is hidden and the method returns before showAll or hideAll,
			// so bitmaps in the hidden strip are left as they were.
			if(currentPhoto == null || currentPhoto.size() == 0)
			{
				eventPhotos.setVisibility(View.GONE);
				return;
			}
			
			eventPhotos.setVisibility(View.VISIBLE);
			int count = eventPhotos.getChildCount();
			int size = currentPhoto.size();
			// Existing children are reused. Example: with 5 children and 3 photos, children 0 to 2
			// are shown and 3 and 4 hidden; with 2 children and 4 photos, both are shown and two
			// more are added.
			if(count >= size)
			{
				int i = 0;
				for ( ; i < size; i++ )
				{
					((Item)eventPhotos.getChildAt(i)).setVisibility(View.VISIBLE);
				}
				
				for ( i = size; i < count; i++ )
				{
					eventPhotos.getChildAt(i).setVisibility(View.GONE);
				}
			}
			else
			{
				int i = 0;
				for ( ; i < count; i++ )
				{
					((Item)eventPhotos.getChildAt(i)).setVisibility(View.VISIBLE);
				}
				
				Item view;
				LinearLayout.LayoutParams params2 ;
				for ( i = count; i < size; i++ )
				{
					view = new Item(getContext());
					// New children get a fixed 132 by 132 px slot, and each Item's 120 px image
					// sits inside it.
					params2 = new LinearLayout.LayoutParams(132, 132);
					eventPhotos.addView(view, params2);
				}
			}
			
			if(isStop)
				showAll();
			else
				hideAll();
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 *  -layout_width: 132dp;
		-layout_height: 132dp;
		-padding-top: 3px;
		-padding-right: 6px;
		-padding-bottom: 6px;
		-padding-left: 6px;
		
		width: 120dp;
		height: 120dp;
	 */
	
	public void showAll()
	{
		try
		{
			// After initData, the strip has at least as many children as there are photos, so each
			// index here has a child. Each button is tagged with the event so a tap can report
			// which event it belongs to.
			final ArrayList<String> currentPhoto = event.getCurrentPhoto();
			if(currentPhoto == null || currentPhoto.size() == 0)
				return;
			
			final int size = currentPhoto.size();
			Item item;
			for ( int i = 0; i < size; i++ )
			{
				item = (Item) eventPhotos.getChildAt(i);
				item.btn.setTag(event);
				item.image.setImageUrl(currentPhoto.get(i) , R.drawable.big_photo_for_not_image , R.drawable.event_home_scroll_photo_default);
			}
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
			final ArrayList<String> currentPhoto = event.getCurrentPhoto();
			if(currentPhoto == null || currentPhoto.size() == 0)
				return;
			
			// Every child is cleared, including children hidden because the current event has
			// fewer photos.
			final int size = eventPhotos.getChildCount();
			Item item;
			for ( int i = 0; i < size; i++ )
			{
				item = (Item) eventPhotos.getChildAt(i);
				item.image.setImageBitmap(null);
			}
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Each thumbnail is a 120 px center-cropped image offset 6 px left and 3 px down. A full-size
	 * button is added after the image, so it sits on top and receives taps.
	 */
	private class Item
	 extends RelativeLayout
	{
		private SmartImageView image;
		private Button btn;
		
		public Item(Context context)
		{
			super(context);
			
			image = new SmartImageView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(120, 120);
			params.leftMargin = 6;
			params.topMargin = 3;
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setShowAnimation(true);
			addView(image, params);
			
			btn = new Button(context);
			btn.setId(ID_FOR_EVENTHOMEITEM4_ONCLICKLISTENER);
			btn.setOnClickListener(clickListener);
			btn.setBackgroundResource(R.drawable.event_home_scroll_photo);
			addView(btn, new RelativeLayout.LayoutParams(-1,-1));
		}
	}
}
