/*
 * Wraps the woulaui_likehateview layout: a background image, a cover image and a text stacked in
 * an inner frame. Both constructors inflate it the same way through init, and the setters only
 * forward to those inner views.
 */
package com.velvaza.dibits.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;

public class WoulaHorizonScrollImageView extends FrameLayout{

	FrameLayout view;
	ImageView image;
	ImageView cover;
	TextView text;
	
	public WoulaHorizonScrollImageView(Context context) {
		super(context);
		init(context);
	}
	
	public WoulaHorizonScrollImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.woulaui_likehateview, this);
		this.view = (FrameLayout)findViewById(R.id.woulaui_scrollimage);
		image = (ImageView)findViewById(R.id.woulaui_scrollimage_bg);
		cover = (ImageView)findViewById(R.id.woulaui_scrollimage_cover);
		text = (TextView)findViewById(R.id.woulaui_scrollimage_text);
	}
	
	public void setImageSrc(Bitmap bitmap){
		image.setImageBitmap(bitmap);
	}
	public ImageView getImage(){
		return image;
	}
	public void setText(String text){
		this.text.setText(text);
	}
	/**
	 * Only callers whose argument has the static type FrameLayout.LayoutParams reach this
	 * overload; it sizes the inner frame, while other LayoutParams types still go to this view
	 * itself.
	 */
	public void setLayoutParams(FrameLayout.LayoutParams params){
		this.view.setLayoutParams(params);
	}
}
