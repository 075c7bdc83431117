/*
 * Keeps a single shared instance that creates Android view animations. The translate, alpha and
 * scale helpers either start an animation on a view at once or return it configured for the caller
 * to start. applyRotation runs a two-half flip: it stores the half duration and both face views in
 * the instance and starts the first rotation, and its listener then posts SwapViews, which
 * switches the visible face and plays the second half. Because this flip state lives in the shared
 * instance, a new flip replaces the views and duration that any pending swap will use.
 */
package com.velvaza.dibits;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class WoulaAnimation {
	
	/**
	 * Direction codes for applyRotation; DisplayNextView only tests the value divided by 10, while
	 * SwapViews compares against ROTATION_NEGATIVE exactly.
	 */
	public static final int ROTATION_POSITIVE = 10;
	public static final int ROTATION_NEGATIVE = 11;
	
	private static WoulaAnimation instance = null;
	private long rotationHalfDration = 0;
	private View mPositiveView = null;
	private View mNegativeView = null;

	private WoulaAnimation()
	{
		
	}
	
	/**
	 * Created on the first call, then the same object is returned.
	 */
	public static WoulaAnimation getInstance() {
		if (instance == null)
			instance = new WoulaAnimation();
		return instance;
	}
	
	/**
	 * Fill-after keeps the moved position drawn after the end; a view animation moves only the
	 * drawing, not the view's layout position.
	 */
	public void applyTranslate(View view, float fromXDelta, float toXDelta,
	        float fromYDelta, float toYDelta, long duration) {
		TranslateAnimation trandlate = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		trandlate.setDuration(duration);
		trandlate.setFillAfter(true);
		view.startAnimation(trandlate);
	}
	
	public void applyTranslate(View view, float fromXDelta, float toXDelta,
	        float fromYDelta, float toYDelta, long duration, boolean isfillAfter) {
		TranslateAnimation trandlate = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		trandlate.setDuration(duration);
		trandlate.setFillAfter(isfillAfter);
		view.startAnimation(trandlate);
	}


	/**
	 * Returns the animation without starting it, so the caller decides when and where it runs.
	 */
	public TranslateAnimation getTranslate(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration, boolean isFillAfter) {
		TranslateAnimation trandlate = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		trandlate.setDuration(duration);
		trandlate.setFillAfter(isFillAfter);
		return trandlate;
	}
	
	public TranslateAnimation getTranslate(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration) {
		TranslateAnimation trandlate = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		trandlate.setDuration(duration);
		trandlate.setFillAfter(true);
		return trandlate;
	}
	
	public TranslateAnimation getTranslateWithFill(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration, boolean isFill) {
		TranslateAnimation trandlate = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		trandlate.setDuration(duration);
		trandlate.setFillAfter(true);
		return trandlate;
	}
	
	public void applyAlpha(View view,float fromAlpha,float toAlpha,
			long durationMillis)
	{
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha,toAlpha);
		alpha.setDuration(durationMillis);
		alpha.setFillAfter(true);
		view.startAnimation(alpha);
	}
	
	public Animation alphaAnim(float fromAlpha, float toAlpha,
            long durationMillis, boolean isFillAfter)
	{
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha,toAlpha);
		alpha.setDuration(durationMillis);
		alpha.setFillAfter(true);
		return alpha;
	}
	
	
	/**
	 * Fill-after is off, so when it ends the view is drawn at its normal opacity again.
	 */
	public AlphaAnimation getAlpha(View view,float fromAlpha,float toAlpha,
			long durationMillis)
	{
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha,toAlpha);
		alpha.setDuration(durationMillis);
		alpha.setFillAfter(false);
		return alpha;
	}
	
	/**
	 * The pivot comes from the current size, so the view should already be laid out, since a zero
	 * size puts the pivot at 0,0. The whole flip takes twice duration because the second half
	 * reuses it.
	 */
	public void applyRotation(View view,final View positiveView,final View negativeView,
			final int RatationDirect,
			float start, float end, long duration) {
		rotationHalfDration = duration;
		mPositiveView = positiveView;
		mNegativeView = negativeView;
		
		// Find the center of the container
		final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 0.f, false);
        rotation.setDuration(rotationHalfDration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // When this first half ends, the listener hands over to SwapViews for the second half.
        rotation.setAnimationListener(new DisplayNextView(view,RatationDirect));
        view.startAnimation(rotation);
	}
	 /** 
	 * 前半段翻转动画结束之后, 交给SwapViews切换view并播放后半段翻转动画
	 */ 
	private final class DisplayNextView implements Animation.AnimationListener {
		
		private final int mPosition;
		private final View mView;
		
		private DisplayNextView(View view,int position) { 
			mPosition= position;
			mView= view; 
		} 

		public void onAnimationStart(Animation animation) { }

		public void onAnimationEnd(Animation animation) {
			// Example: 10 / 10 = 1 and 11 / 10 = 1, and both match ROTATION_POSITIVE / 10 = 1, so
			// either code swaps faces; a value outside 10 to 19 stops after the first half.
			switch(mPosition/10)
	    	{
	    		case ROTATION_POSITIVE/10:
	    			// Posting defers the swap to a later pass of the view's message queue instead
	    			// of running it inside the end callback.
	    			mView.post(new SwapViews(mView,mPosition));
	    			break;
	    		default: break;			
	    	}
		}

		public void onAnimationRepeat(Animation animation) { }
	}

	
	 /** 
	 * 翻转到一半时, 切换正反两面view的显示, 并播放后半段翻转动画
	 */ 
	private final class SwapViews implements Runnable { 
		private final int mPosition;
		private final View mView;

		public SwapViews(View view,int position) { 
			mPosition= position;
			mView= view; 
		} 


		public void run( ) { 
			
			// The center is read again at swap time, so a size change between halves moves the
			// pivot.
			final float centerX = mView.getWidth() / 2.0f; 
			final float centerY = mView.getHeight() / 2.0f; 
			Rotate3dAnimation rotation; 
			// ROTATION_NEGATIVE shows the positive face and turns from 90 back to 0; any other
			// code shows the negative face and turns from 270 to 360.
			if(mPosition== ROTATION_NEGATIVE) { 
				mPositiveView.setVisibility(View.VISIBLE); 
				mNegativeView.setVisibility(View.GONE); 
				rotation= new Rotate3dAnimation(90, 0, centerX,centerY, 0.f, false); 
			}else { 
				mPositiveView.setVisibility(View.GONE); 
				mNegativeView.setVisibility(View.VISIBLE); 
				rotation= new Rotate3dAnimation(270, 360, centerX,centerY, 310.f, false); 
			} 
			// The second half lasts as long as the first and decelerates, mirroring the
			// accelerating first half.
			rotation.setDuration(rotationHalfDration);
			rotation.setFillAfter(true); 
			rotation.setInterpolator(new DecelerateInterpolator()); 

			mView.startAnimation(rotation); 
		} 
	} 

	/**
	 * 缩放大小
	 * @param view
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 * @param duration
	 */
	public void applyScale(View view, 
			float fromX,
			float toX, 
			float fromY, 
			float toY,
			long duration)
	{
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so the pivot is the left edge and 18 percent
		// of the height down; on a view 200 pixels tall that is the point 0, 36.
		ScaleAnimation rotation = new ScaleAnimation(fromX, toX, fromY, toY,1,0.0f,1,0.18f);
		rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(rotation);
	}
	
	public ScaleAnimation getScale(View view,float fromX,float toX, float fromY, float toY,
			long duration)
	{
		ScaleAnimation rotation = new ScaleAnimation(fromX, toX, fromY, toY,1,0.0f,1,0.18f);
		rotation.setDuration(duration);
		// With fill enabled, fill-before shows the start scale before the animation begins and
		// fill-after holds the end scale once it finishes.
		rotation.setFillEnabled(true);
		rotation.setFillBefore(true);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        return rotation;
	}
}
