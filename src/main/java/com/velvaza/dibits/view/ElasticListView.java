/*
 * Turns an inflated ListView into a pull-to-refresh list by placing a hidden refresh header above
 * it and a weighted empty filler below it. A GestureDetector watches each touch: a downward drag
 * while the list sits at its first row scrolls this whole layout by a clamped offset and switches
 * the header between pull and release states. On finger release, dispatchTouchEvent animates the
 * layout back and, if the release state was reached, runs the subclass's commitRefresh on a
 * background task. The fields outBound and reverseSign carry the pull state between events and are
 * reset when the task finishes.
 */
package com.velvaza.dibits.view;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.developtools.Log;

public abstract class ElasticListView extends LinearLayout{
	
	private ListView mListView;
	private RefreshRegion mRefreshRegion;
	/**
	 * True while a pull owns the gesture; while set, events are not forwarded to the list and the
	 * pull start point stays fixed.
	 */
	private boolean outBound = false;
	/**
	 * True once the offset has gone negative, meaning the header is in release state; a release
	 * while it is set triggers a refresh.
	 */
	private boolean reverseSign = false;
	/**
	 * Lower bound on the scroll offset, so the layout can never be scrolled more than 100 pixels
	 * below its rest position.
	 */
	private final int MAX_OFFSET = -100;
	/**
	 * Added to each offset, so a pull starts at +38 and only turns negative after the finger has
	 * moved 38 pixels down.
	 */
	private final int REF_VIEW_HEIGHT = 38;
	private int posBeginToPull;
	private int scrollOffSet;
	boolean pullEnabled = true;
	
	public abstract void commitRefresh();
	
	public ElasticListView(){
		super(GlobalVariable.getActivity());
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.BOTTOM);
		
		mListView = (ListView)GlobalVariable.getLayoutInflater().inflate(R.layout.friend_listview, null);
		
		mRefreshRegion = new RefreshRegion(GlobalVariable.getActivity());
		mRefreshRegion.setVisibility(View.GONE);
		
		addView(mRefreshRegion.getView());
		addView(mListView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout linear = new LinearLayout(GlobalVariable.getActivity());
		// Zero height with weight 1 lets the filler take leftover space below the list.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT , 0, 1.0f);
		linear.setLayoutParams(lp);
		addView(linear);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		
		int action = ev.getAction();


		Log.i();
		Rect mRect = new Rect();
		getLocalVisibleRect(mRect);
		
		// Releasing the finger while pulled: animate back and refresh if pulled far enough
		if(outBound && (action==MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)){
			// Starts the slide at the current pulled position; the scrollTo that follows snaps the
			// layout back, leaving the animation to cover the jump.
			TranslateAnimation animation = new TranslateAnimation(0, 0, -mRect.top, 0);
			animation.setDuration(300);
			startAnimation(animation);
			scrollTo(0, 0);
			if(reverseSign){
				mRefreshRegion.showRefreshProgress();
				new GetDataTask().execute(null, null, null);
			}else{
				mRefreshRegion.setVisibility(View.GONE);
				outBound = false;
			}
		}
		
		
		// The list receives the event only when the detector did not take it as a pull and the
		// visible rectangle's top is 0; otherwise the event is swallowed and pull mode continues.
		if(!mGestureDetector.onTouchEvent(ev) && mRect.top == 0){
			outBound = false;
			result = super.dispatchTouchEvent(ev);
		}else{
			outBound = true;
		}
		
		return result;
	}
	
	GestureDetector mGestureDetector = new GestureDetector(GlobalVariable.getActivity() , new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			boolean result = false;
			Log.i();
       		if(pullEnabled){
				int firstVisiablePos = mListView.getFirstVisiblePosition();
				View view = mListView.getChildAt(firstVisiablePos);

				// Remember where the pull started until the list is pulled out of bounds
				if(!outBound)
					posBeginToPull = (int)e2.getRawY();
					
				// Enters pull mode only at the first row with its top flush and the finger moving
				// down (negative distanceY); once in pull mode, any movement keeps adjusting the
				// offset.
				if(view !=null && (outBound || (firstVisiablePos == 0 && view.getTop() == 0 && distanceY<0))){
					// Example: the pull begins at rawY 500 and the finger is now at 560, so 500 -
					// 560 + 38 = -22, which switches the header to release state. At rawY 700 the
					// result is -162, which is clamped to -100.
					scrollOffSet = posBeginToPull - (int) e2.getRawY() + REF_VIEW_HEIGHT;
					
					scrollOffSet = scrollOffSet > MAX_OFFSET ? scrollOffSet:MAX_OFFSET;
					scrollTo(0, scrollOffSet);
					if(!mRefreshRegion.ifVisible()){
						mRefreshRegion.setVisibility(View.VISIBLE);
						mRefreshRegion.initViewState();
					}
					
					// Flips reverseSign only when the offset's sign changes, so each header
					// runnable runs once per crossing.
					if(!reverseSign && scrollOffSet<0){
						mRefreshRegion.toReleaseRunnable.run();
						reverseSign = !reverseSign;
					}else if(reverseSign && scrollOffSet>=0){
						mRefreshRegion.toPullRunnable.run();
						reverseSign = !reverseSign;
					}
					result = true;
				}
			}
			
			return result;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});
	
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i();
            // Runs on the background thread, so a subclass must not touch views here.
            commitRefresh();
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	// Runs on the UI thread after the refresh and restores the idle state. Flipping
        	// reverseSign here resets it to false, because a refresh only starts while it is true.
        	mRefreshRegion.setVisibility(View.GONE);
        	reverseSign = !reverseSign;
        	outBound = false;
        }
    }
	
    public ListView getListView(){
    	return mListView;
    }
    
}
