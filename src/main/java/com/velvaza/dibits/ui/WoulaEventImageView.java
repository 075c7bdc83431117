/*
 * Shows an event as one image with a name text above it and a count text below it, all inflated
 * from woulaui_imageview into this frame. The attribute constructor reads two integer attributes
 * from the WoulaImageView styleable and uses them as the visibility of the two texts. The setters
 * only forward to the inner views.
 */
package com.velvaza.dibits.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.util.Tools;

public class WoulaEventImageView extends FrameLayout {
	TextView eventName;
	TextView eventCount;
	ImageView image;
	
	public WoulaEventImageView(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.woulaui_imageview, this);
		eventName = (TextView)findViewById(R.id.woulaui_imageview_eventname);
		eventCount = (TextView)findViewById(R.id.woulaui_imageview_eventcount);
		image = (ImageView)findViewById(R.id.woulaui_imageview_image);
	}
	public WoulaEventImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
				R.styleable.WoulaImageView);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.woulaui_imageview, this);
		eventName = (TextView)findViewById(R.id.woulaui_imageview_eventname);
		eventCount = (TextView)findViewById(R.id.woulaui_imageview_eventcount);
		image = (ImageView)findViewById(R.id.woulaui_imageview_image);
		
		// Indices 0 and 1 are the first two WoulaImageView attributes; the default 0 equals
		// View.VISIBLE, so both texts show when the attributes are absent.
		setTopTextVisible(typedArray.getInt(0, 0));
		setBottomTextVisible(typedArray.getInt(1, 0));
	}
	
	/**
	 * The cropped picture from Tools.getCutPic goes in as the background, so a bitmap set with
	 * setImageBitmap is drawn over it.
	 */
	public void setImageResource(int resid) {
		image.setBackgroundDrawable(Tools.getCutPic(resid));
	}
	
	public void setEventName(String text){
		eventName.setText(text);
	}
	
	public void setEventCount(String text){
		eventCount.setText(text);
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
	 */
	public void setTopTextVisible(int isVisible){
		eventName.setVisibility(isVisible);
	}
	
	public void setBottomTextVisible(int isVisible){
		eventCount.setVisibility(isVisible);
	}
	
	public void setImageBitmap(Bitmap bm){
		image.setImageBitmap(bm);
	}
	
	/**
	 * Sets the background of the inner image, not of this frame, and overloads
	 * View.setBackground(Drawable) rather than replacing it.
	 */
	public void setBackground(int resid){
		image.setBackgroundResource(resid);
	}
	
	public ImageView getImageView(){
		return image;
	}
}
