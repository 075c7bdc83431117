/*
 * Shows a header row with a single title string: init looks up the title view and initData sets
 * its text, so init has to run first.
 */
package com.velvaza.dibits.main.post;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;

public class EventHomeItem3 extends RelativeLayout
{
	private TextView titleName;
	
	public EventHomeItem3(Context context)
	{
		super(context);
	}

	public EventHomeItem3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EventHomeItem3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void init()
	{
		try
		{
			// The null check lets repeated calls to init skip the lookup.
			if(titleName == null)
				titleName = (TextView) findViewById(R.id.titleName);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	public void initData(String title)
	{
		try
		{
			titleName.setText(title);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
}
