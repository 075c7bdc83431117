/*
 * Shows one row of up to four post thumbnails taken from a shared list, each photo paired with a
 * button tagged with its post's ID. init must run first: it looks up the child views, sizes each
 * photo as a square one quarter of the screen width less 60 px, and gives one click listener to
 * the four buttons and to the row itself. initData then takes this row's slice of the list, shows
 * or hides each slot, and either loads the images through showAll or clears them through hideAll,
 * depending on isStop. The post fields keep the current slice so that showAll can reload the
 * images later without the list.
 */
package com.velvaza.dibits.main.post;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.post.Post;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class EventHomeDetailItem2 extends RelativeLayout implements WoulaPhotoShowHide
{
	/**
	 * A post field is null when its slot lies past the end of the list, and showAll uses that to
	 * decide which slots to show.
	 */
	private Post post1 ,post2  ,post3,post4;
	private Button btn1 ,btn2 ,btn3,btn4;
	private SmartImageView photo1;
	private SmartImageView photo2;
	private SmartImageView photo3;
	private SmartImageView photo4;
	
	public EventHomeDetailItem2(Context context)
	{
		super(context);
	}

	public EventHomeDetailItem2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EventHomeDetailItem2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void init(OnClickListener clickListener, Activity activity)
	{
		try
		{
			photo1 = (SmartImageView) findViewById(R.id.photo1);
			photo2 = (SmartImageView) findViewById(R.id.photo2);
			photo3 = (SmartImageView) findViewById(R.id.photo3);
			photo4 = (SmartImageView) findViewById(R.id.photo4);
			btn1 = (Button) findViewById(R.id.btn1);
			btn2 = (Button) findViewById(R.id.btn2);
			btn3 = (Button) findViewById(R.id.btn3);
			btn4 = (Button) findViewById(R.id.btn4);
			photo1.setShowAnimation(true);
			photo2.setShowAnimation(true);
			photo3.setShowAnimation(true);
			photo4.setShowAnimation(true);
			
			// Example: a display 1080 px wide gives (1080 - 60) / 4 = 255, so each photo becomes
			// 255 by 255 px, and integer division drops any remainder.
			int w = activity.getWindowManager().getDefaultDisplay().getWidth();
			w = w - 60;
			w = w/4;
			// The cast assumes each photo's parent is a RelativeLayout; any exception jumps to the
			// catch, so the later photos keep their size and the buttons get no listener.
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) photo1.getLayoutParams();
			params.height = w;
			params.width = w;
			photo1.setLayoutParams(params);
			
			params = (android.widget.RelativeLayout.LayoutParams) photo2.getLayoutParams();
			params.height = w;
			params.width = w;
			photo2.setLayoutParams(params);
			
			params = (android.widget.RelativeLayout.LayoutParams) photo3.getLayoutParams();
			params.height = w;
			params.width = w;
			photo3.setLayoutParams(params);
			
			params = (android.widget.RelativeLayout.LayoutParams) photo4.getLayoutParams();
			params.height = w;
			params.width = w;
			photo4.setLayoutParams(params);
			
			btn1.setOnClickListener(clickListener);
			btn2.setOnClickListener(clickListener);
			btn3.setOnClickListener(clickListener);
			btn4.setOnClickListener(clickListener);
			// The row shares the listener with the buttons, so the listener has to tell a row
			// click from a button click, for example by the post-ID tag that initData sets.
			setOnClickListener(clickListener);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
	
	public void initData(ArrayList<Post> posts , int position,boolean isStop)
	{
		try
		{
			// Each row covers four consecutive posts. Example: with 10 posts, position 2 starts at
			// index 8, so slots one and two get posts 8 and 9, and slots three and four are hidden
			// with their posts set to null.
			int index = position*4;
			final int size = posts.size();
			
			if(index < size)
			{
				post1 = posts.get(index);
				btn1.setTag(post1.getID());
				photo1.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.VISIBLE);
			}
			else
			{
				post1 = null;
				photo1.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
			}
			
			if(++index < size)
			{
				post2 = posts.get(index);
				btn2.setTag(post2.getID());
				photo2.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);
			}
			else
			{
				post2 = null;
				photo2.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}
			
			if(++index < size)
			{
				post3 = posts.get(index);
				btn3.setTag(post3.getID());
				photo3.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
			}
			else
			{
				post3 = null;
				photo3.setVisibility(View.GONE);
				btn3.setVisibility(View.GONE);
			}
			
			if(++index < size)
			{
				post4 = posts.get(index);
				btn4.setTag(post4.getID());
				photo4.setVisibility(View.VISIBLE);
				btn4.setVisibility(View.VISIBLE);
			}
			else
			{
				post4 = null;
				photo4.setVisibility(View.GONE);
				btn4.setVisibility(View.GONE);
			}
			
			// When isStop is false, only the bitmaps are cleared, and the slot visibility set
			// above stays as it is.
			if(isStop) 
			{
				showAll();
			}
			else 
			{
				hideAll();
			}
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
			// A filled slot is shown and its image requested from the post's URL. An empty slot is
			// hidden and its old bitmap dropped, so a reused row shows nothing stale.
			if(post1 != null)
			{
				photo1.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.VISIBLE);
				photo1.setImageUrl(post1.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
			}
			else
			{
				photo1.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				photo1.setImageBitmap(null);
			}
			
			if(post2 != null)
			{
				photo2.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);
				photo2.setImageUrl(post2.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
			}
			else
			{
				photo2.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
				photo2.setImageBitmap(null);
			}
			
			if(post3 != null)
			{
				photo3.setVisibility(View.VISIBLE);
				btn3.setVisibility(View.VISIBLE);
				photo3.setImageUrl(post3.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
			}
			else
			{
				photo3.setVisibility(View.GONE);
				btn3.setVisibility(View.GONE);
				photo3.setImageBitmap(null);
			}
			
			if(post4 != null)
			{
				photo4.setVisibility(View.VISIBLE);
				btn4.setVisibility(View.VISIBLE);
				photo4.setImageUrl(post4.getPhotoURL() , R.drawable.big_photo_for_not_image, null);
			}
			else
			{
				photo4.setVisibility(View.GONE);
				btn4.setVisibility(View.GONE);
				photo4.setImageBitmap(null);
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
			// Only the bitmaps are cleared; visibility and the stored posts stay, so a later
			// showAll can restore the same images.
			photo1.setImageBitmap(null);
			photo2.setImageBitmap(null);
			photo3.setImageBitmap(null);
			photo4.setImageBitmap(null);
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}
}
