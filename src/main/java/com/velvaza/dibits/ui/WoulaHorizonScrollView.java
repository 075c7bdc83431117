/*
 * Runs a horizontal strip of WoulaHorizonScrollImageView items that snaps one image at a time
 * instead of flinging. A touch's horizontal movement from down to up picks a direction, toLeft or
 * toRight finds the first image whose left edge is on screen, and backUp scrolls to that image's
 * left position minus the margin. The scaled sizes come from fixed pixel values through
 * GlobalVariable.relativeZoomModulus, read once in initImage during construction.
 */
package com.velvaza.dibits.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.util.Tools;

public class WoulaHorizonScrollView extends HorizontalScrollView {
	
	private Context context;
	/**
	 * Only sets the size of the default array; setImageViewList can replace it with an array of
	 * any length.
	 */
	private int MaxImageCount=6;
	private int imageCount;
	private int smallWidth;
	private int smallHeight;
	private int bigWidth;
	private int bigHeight;
	private WoulaHorizonScrollImageView[] imageList;
	private LinearLayout imageContainer;
	private int xDistance;
	private int layoutMargin;
	public WoulaHorizonScrollView(Context context,int imageCount) 
	{		
		super(context);
		this.imageCount=6;
		imageList=new WoulaHorizonScrollImageView[MaxImageCount];
		setHorizontalScrollBarEnabled(false);
		this.context=context;
		this.imageCount=imageCount;
		initImage();
	}
	
	public WoulaHorizonScrollImageView[] getImageViewList(){
		return imageList;
	}
	
	public void setImageViewList(WoulaHorizonScrollImageView[] list){
		imageList = list;
	}
	public void initImage()
	{
		/*
		 * 客户端分辨率的zoomModulus
		 * 到达图片最大尺寸时的x座标值
		 */
		bigWidth =Tools.Zoom.zoomFromPixel(GlobalVariable.relativeZoomModulus, 294);
		bigHeight=Tools.Zoom.zoomFromPixel(GlobalVariable.relativeZoomModulus, 183);
		smallWidth =Tools.Zoom.zoomFromPixel(GlobalVariable.relativeZoomModulus, 159);
		smallHeight=Tools.Zoom.zoomFromPixel(GlobalVariable.relativeZoomModulus, 102);
		// Each initImage call also adds a new LinearLayout, so calling it again leaves two
		// containers inside this view.
		xDistance=Tools.Zoom.zoomFromPixel(GlobalVariable.relativeZoomModulus, 297);
		layoutMargin=Tools.Zoom.zoomFromPixel(GlobalVariable.relativeZoomModulus, 9);
		imageContainer=new LinearLayout(context);
		addView(imageContainer);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Runs on every redraw before the normal drawing, walking the images until it reaches the
		// first null entry.
		scaleImage();
		super.onDraw(canvas);
	}
	
	@Override
	  public void fling(int velocityX) {
	  }

	float oneDown =0;
	float oneDirect=0;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag=false;
		// With two images or fewer every event returns false without reaching the scroll view, so
		// such a strip does not scroll by touch.
		if(imageCount>2)
		{
			if(ev.getAction()==MotionEvent.ACTION_UP||ev.getAction()==MotionEvent.ACTION_CANCEL){
				Log.i("1","up");
				oneDirect=ev.getX()-oneDown;
				// A move within 10 pixels either way counts as a tap, and the strip stays where it
				// is.
				if(oneDirect>10){
					Log.i("scroll","right");
					
					toRight();
				}else if(oneDirect<-10){
					Log.i("scroll","left");
					toLeft();
				}
			}
			if(ev.getAction()==MotionEvent.ACTION_DOWN){
				Log.i("1","down");
				oneDown=ev.getX();
			}
			
		    flag=super.onTouchEvent(ev);
		}
		
		return flag;
	}
	
	private void toRight()
	{
		int i=0;
		int xLocation=0;
		int[] location=new int[2];
		// The loop stops at the first null entry, so images must fill the array from index 0
		// without gaps.
		for(i=0;i<imageList.length&&imageList[i]!=null;i++)
		{
			imageList[i].getLocationOnScreen(location);
			xLocation=location[0];
			if(xLocation>0)
			{
				if(i>0)
				{
					Log.i("2","right 图片: "+(i-1)+" targetX: "+(imageList[i-1].getLeft()-layoutMargin));
					// The second argument estimates the current scroll position as the image's
					// left within its container minus its screen x.
					backUp(imageList[i-1].getLeft()-layoutMargin,imageList[i].getLeft()-xLocation);
				}else{
					Log.i("2","right 图片: "+0+" targetX: "+(imageList[0].getLeft()-layoutMargin));
					backUp(imageList[0].getLeft()-layoutMargin,imageList[i].getLeft()-xLocation);
				}
			    break;
			}
		}
	}
	private void toLeft()
	{
		int i=0;
		int xLocation=0;
		int[] location=new int[2];
		for(i=0;i<imageList.length&&imageList[i]!=null;i++)
		{
			imageList[i].getLocationOnScreen(location);
			xLocation=location[0];
			if(xLocation>0)
			{
				Log.i("2","left 图片: "+(i)+" targetX: "+(imageList[i].getLeft()-layoutMargin));
				// Clamping to imageCount-2 keeps the last image from being snapped to the left
				// edge; onTouchEvent's imageCount>2 check keeps that index at 1 or higher.
				if(i>=imageCount-1){
					backUp(imageList[imageCount-2].getLeft()-layoutMargin,imageList[i].getLeft()-xLocation);
				}else{
					backUp(imageList[i].getLeft()-layoutMargin,imageList[i].getLeft()-xLocation);
				}
			    break;
			}
		}
	}
	private void backUp(int target, int xLocation)
	{
		Log.i("2","!!!! target: "+target);
		this.smoothScrollTo(target, 0);
		int i=0;
		// After starting the smooth scroll, the loop steps scrollTo one pixel at a time and always
		// ends exactly at target.
		if(target>xLocation)
		{
			for(i=xLocation;i<=target;i++)
			{
				this.scrollTo(i, 0);
			}	
		}else{
			for(i=xLocation;i>=target;i--)
			{
				this.scrollTo(i, 0);
			}
		}
		
	}
	
	private void scaleImage()
	{
		int i=0;
		for(i=0;i<imageList.length&&imageList[i]!=null;i++)
		{
			int x=0;
			int[] location=new int[2]; 
			imageList[i].getLocationOnScreen(location);
			x=location[0];
		}
	}
	
	private int getCurrentHeight(int x)
	{
		int height=0;
		// Height scales linearly from smallHeight at x = layoutMargin + xDistance up to bigHeight,
		// then is clamped; with heights 102 and 183, xDistance 297 and margin 9, x = 157 gives
		// about 142.
		height=(int)(smallHeight*(1+(float)(bigHeight-smallHeight)/smallHeight*(layoutMargin+xDistance-x)/xDistance));
		if(height>bigHeight)
		{
			height=bigHeight;
		}else if(height<smallHeight)
		{
			height=smallHeight;
		}
		return height;
	}
	
	private int getCurrentWidth(int x)
	{
		int width=0;
		// Same interpolation as getCurrentHeight, applied to widths between smallWidth and
		// bigWidth.
		width=(int)(smallWidth*(1+(float)(bigWidth-smallWidth)/smallWidth*(layoutMargin+xDistance-x)/xDistance));
		if(width>bigWidth)
		{
			width=bigWidth;
		}else if(width<smallWidth)
		{
			width=smallWidth;
		}
		return width;
	}
}
