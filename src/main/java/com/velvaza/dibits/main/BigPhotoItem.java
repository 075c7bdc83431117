/*
 * One pager page: an image view that loads a URL with a fallback drawable, with a spinner overlay
 * on top. The image view is given a handler whose LOAD_PHOTO_ING and LOAD_PHOTO_DONE messages show
 * and hide the spinner. The URL is kept so hideAll can release the bitmap and showAll can reload
 * it.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velvaza.dibits.R;
import com.loopj.android.image.SmartImageView;

public class BigPhotoItem extends FrameLayout
{
	private ProgressBar progressBar;
	private SmartImageView smartImageView;
	private String url;
	public static final int LOAD_PHOTO_DONE = 1;
	public static final int LOAD_PHOTO_ING = 2;
	private Handler handler = new Handler()
	{
		public void handleMessage( Message msg )
		{
			switch( msg.what)
			{
			case LOAD_PHOTO_DONE:
				progressBar.setVisibility( View.GONE);
				break;
			case LOAD_PHOTO_ING:
				progressBar.setVisibility( View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * The context is cast to Activity to inflate the spinner layout, so it must be one. The
	 * spinner starts hidden and is added after the image so it draws on top.
	 */
	public BigPhotoItem( Context context)
	{
		super( context);
		smartImageView = new SmartImageView( context);
		smartImageView.setHandlerForBigPhotoItem(handler);
		
		Activity activity = (Activity)context;
		View v = activity.getLayoutInflater().inflate(
				R.layout.api_progressbar_for_big_photo_view, null);
        progressBar = (ProgressBar)v.findViewById(R.id.apiProgressBar);
        progressBar.setVisibility(View.GONE);
		
		addView(smartImageView, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		addView(v, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
	}
	
	public void initData( String url )
	{
		this.url = url;
		smartImageView.setImageUrl( url, R.drawable.big_photo_for_not_image, null);
	}
	
	public void showAll(){
		smartImageView.setImageUrl(url, R.drawable.big_photo_for_not_image, null);
	}
	
	/**
	 * Clears only the bitmap. The url is kept for showAll.
	 */
	public void hideAll(){
		smartImageView.setImageBitmap(null);
	}
}
