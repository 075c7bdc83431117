/*
 * Shows posts as a scrolling grid of square image tiles, four per row, below a pull-to-refresh
 * header. refresh splits incoming posts into rows in columnPost and appends one ItemView per new
 * row to columnView. Scroll changes post SCROLLING messages to the handler, which loads images
 * only for rows near the viewport, clears the bitmaps of the rest, and asks the listener for more
 * posts near the bottom. Touch moves resize the header, a release past the threshold starts a
 * refresh through the listener, and stopRefresh animates the header back through the Scroller and
 * computeScroll.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.velvaza.dibits.Listener.RemoveTabBarListener;
import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.post.Post;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListViewHeader;

/**
 * 热门专辑 View。
 * 
 * 这里的Post类抽象表示每条热门专辑
 * 数据结构:
 * columnPost = { { list1 },
 *                { list2 },
 *                ......,
 *                { list[i] } }
 *              其中， 每个 [list[i]] 也是一个 list,
 *              每个 list 的长度最多为全局变量 column
 */
public class HotPostView extends ScrollView {

	private LinearLayout view;
	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	/**
	 * Pull threshold in pixels, set to 108 in the constructor: releasing with more header visible
	 * starts a refresh, and while refreshing the header settles at exactly this height.
	 */
	private int mHeaderViewHeight; // header view height
	/**
	 * -1 means no drag is tracked; onTouchEvent seeds it from the next event and resets it on
	 * ACTION_UP.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	/**
	 * Finger travel is divided by this, so a 90-pixel drag opens the header by 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f; // support iOS like pull // feature.
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false; // is refreashing.
	
	private final int windowWidth;
	private final int columnWidth;
	public static final String TagLog = "woula.hotpost";
	
	public static final int SCROLLING = 3;
	/**
	 * Rows are only appended, by refresh, and emptied by init and clear; ItemView.row and the
	 * click tags index into this list.
	 */
	private ArrayList<ArrayList<Post>> columnPost = new ArrayList<ArrayList<Post>>();
	private ArrayList<ItemView> itemViews = new ArrayList<ItemView>();
	private int rowIndex = 0;
	/**
	 * Scroll distance gathered since the last recycle pass; starting at MIN_SCROLLY makes the
	 * first SCROLLING message run a pass at once.
	 */
	private int minScrollY = 25;
	private static final int MIN_SCROLLY = 25;
	private int lastScrollY = 0;
	private WoulaWaterfallView.WaterfallListener hotPostListener;
	public Handler handler = new Handler() {
		
		int wh = 0;
		int sy = 0;
		int h = 0;
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SCROLLING :
				wh = columnView.getMeasuredHeight();
				sy = HotPostView.this.getScrollY();
				h = HotPostView.this.getHeight();
				
				// Distances add up in absolute value, so moves of 10, 8 and 9 pixels in either
				// direction reach 27 and trigger a pass on the third message.
				minScrollY += Math.abs(sy - lastScrollY);
				lastScrollY = sy;
				
				if (minScrollY >= MIN_SCROLLY) {
					minScrollY = 0;
					recycleNotShowItemBitmapAndShow(sy, h);
				}
				
				// Asks for more posts once the content is within three screen heights of the
				// viewport top; with h 800 and sy 1000, content 3400 pixels tall or less triggers
				// it.
				if (wh <= sy + h * 3) {
					if (hotPostListener != null) {			
						hotPostListener.onLoadMore();
					}
				}
				break;
			}
		}
	};

	/**
	 * First child is the header, then one ItemView per row; its measured height is the content
	 * height used by the load-more check.
	 */
	private LinearLayout columnView;
    
    private final static int SCROLL_DURATION = 400; // scroll back duration
	
	public static final int column = 4;
	public static final int margin = 10;
	
	public HotPostView(Activity context, WoulaWaterfallView.WaterfallListener hotPostListener, boolean isHideBar) {
		super(context);
		
		mScroller = new Scroller(context, new DecelerateInterpolator());
		
		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});	
		
		mHeaderViewHeight = 108;
		this.hotPostListener = hotPostListener;
		windowWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		// One 10-pixel margin per tile plus 10 more is removed, and the rest is shared; a
		// 480-pixel screen gives (480 - 10 - 40) / 4 = 107 with integer division.
		columnWidth = (windowWidth - 10 - 10 * column) / column; 
		this.setBackgroundResource(R.color.yellow_body_bg_for_all);
		
		columnView = new LinearLayout(context);
		columnView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		columnView.addView(mHeaderView, params);
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		addView(columnView, params1);
		
		//是否隐藏tabbar
		if( isHideBar ){
			this.setOnTouchListener(new RemoveTabBarListener());
		}
		
	}

    
    @Override 
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	// The first scroll change is ignored; each later one posts a SCROLLING message.
    	if (this.isFirstResume1 == false) {
    		handler.sendEmptyMessage(SCROLLING);	
    	}
    	
    	this.isFirstResume1 = false;
    }
    
    private boolean isFirstResume1 = true;
    private boolean isFirstResume2 = true;
    private int tmpSY = 0;
    private int tmp_sy, tmp_h;
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int sy = getScrollY();
		// Scroll change since the previous touch event; a release counts toward a refresh only if
		// scrollY did not decrease in that step.
		int dy = sy - tmpSY;
		tmpSY = sy;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Moves apply once the header is open or the finger goes down; upward moves on an open
			// header shrink it.
			if (mHeaderView.getVisiableHeight() > 0 || deltaY > 0) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
			mLastY = -1; // reset
			if (dy >= 0 && mEnablePullRefresh
					&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mPullRefreshing = true;
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
				if (hotPostListener != null) {
					Log.e(TagLog, "-------- onRefresh: " + dy);
					hotPostListener.onRefresh();
				}
			}
			resetHeaderHeight();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
    
	/**
	 * Hidden headers are left alone and a refreshing header at or below the threshold stays put; a
	 * refreshing header above it scrolls back to the threshold, and any other case collapses to 0.
	 * Example: refreshing at 200 pixels starts a 400 ms scroll by -92 to 108, applied frame by
	 * frame in computeScroll.
	 */
	private void resetHeaderHeight() {
		if (this.hotPostListener != null) {			
			setRefreshTime(hotPostListener.getRefreshTimeFormat());
		}
		
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) // not visible.
			return;
		// refreshing and header isn't shown fully. do nothing.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}
    
	/**
	 * Unless a refresh is running, the state flips to READY above the threshold and NORMAL at or
	 * below it.
	 */
	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		if (this.hotPostListener != null) {			
			setRefreshTime(hotPostListener.getRefreshTimeFormat());
		}
	}
	
    @Override  
    public void computeScroll() {  
        if (mScroller.computeScrollOffset()) {  
            mHeaderView.setVisiableHeight(mScroller.getCurrY());  
            postInvalidate();  
        }  
        super.computeScroll();  
    }  
    
	/**
	 * Clearing mPullRefreshing first makes resetHeaderHeight collapse the header to 0 rather than
	 * hold it at the threshold.
	 */
	public void stopRefresh() {
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		setRefreshTime(hotPostListener.getRefreshTimeFormat());	
		hotPostListener.refreshTime();
	}
	
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}
	
	/**
	 * removeAllViews also drops the header, so it is re-added before any rows.
	 */
	public void init() {
		rowIndex = 0;
		columnPost.clear();
		itemViews.clear();
		columnView.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		columnView.addView(mHeaderView, params);
	}

	public void clear() {
		isClear = true;
		handler.removeMessages(SCROLLING);
		
		columnPost.clear();
		columnView = null;
		
		SmartImageView.cancelAllTasks();
		Log.e("woula", "-------- HotPostView clear gc --------");
		System.gc();
	}
	
	/**
	 * Appends posts in rows of column; a partial last row is never topped up later. Example: 10
	 * posts give rows of 4, 4 and 2, and a later call with 6 adds rows of 4 and 2. Null or empty
	 * input changes nothing.
	 */
	public void refresh(List<Post> tmp) {
		if (tmp == null || tmp.size() == 0) {
			return;
		}
		
		ArrayList<Post> t = new ArrayList<Post>();
		int index = 0;
		for(int i = 0; i < tmp.size(); ++i) {
			t.add(tmp.get(i));
			index++;
			if (index == column) {
				columnPost.add(t);
				index = 0;
				t = new ArrayList<Post>();
			}
		}
		if (t.size() > 0) {
			columnPost.add(t);
		}
		
		int size = columnPost.size();
		// Starts at rowIndex, the count of rows that already have views, so only new rows get one.
		for(int i = rowIndex; i < size; ++i) {
			ItemView itemView = new ItemView(this.getContext(), i);
			
			itemViews.add(itemView);

			columnView.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		rowIndex = columnPost.size();
		// Makes the next SCROLLING message run a recycle pass so new rows can load images.
		minScrollY = MIN_SCROLLY;
		
		// The first call posts nothing, so its rows stay without images until a scroll or showAll.
		if (this.isFirstResume2 == false) {
			handler.sendEmptyMessage(SCROLLING);	
		}
		
		this.isFirstResume2 = false;
	}
	
	private class ItemData {
		int column; // 图片在当前行当中的列编号， 0，1，2，3。
		int row; // 图片位于第几行， 0， 1，2，3...
		
		public ItemData(int column, int row) {
			this.column = column;
			this.row = row;
		}
	}
	
	/**
	 * Stacks a default background, the image, and a full-size cover Button on top that receives
	 * the clicks.
	 */
	private class Item extends FrameLayout {
		
		private SmartImageView image;
		private Button btn;
		
		public Item(Context context) {
			super(context);
			
			View v = new View(context);
			v.setBackgroundResource(R.drawable.water_fall_default);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
    				FrameLayout.LayoutParams.FILL_PARENT);
			addView(v, lp);
			
			image = new SmartImageView(context);
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
    				FrameLayout.LayoutParams.FILL_PARENT);
			addView(image, lp);
			
			btn = new Button(context);
			btn.setOnClickListener(clickListener);
			btn.setBackgroundResource(R.drawable.water_fall_cover);
			lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
    				FrameLayout.LayoutParams.FILL_PARENT);
			addView(btn, lp);
		}
	}
	
	/**
	 * One row of column tiles; height is the row's bottom edge counted from the first row, without
	 * the header.
	 */
	private class ItemView extends LinearLayout {
		private int row;
		private LinearLayout layout;
		private int height;
		private boolean isShow = false;
		
		public ItemView(Context context, int row) {
			super(context);
			this.row = row;
			this.layout = this;
			// With columnWidth 107 and margin 10, row 0 gets 117 and row 3 gets 468.
			this.height = (row + 1) * (columnWidth + margin);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			
			for(int i = 0; i < column; ++i) {
				Item item = new Item(context);
				item.btn.setTag(new ItemData(i, row));
				// Ids 1 to column let show and hide find each tile by column.
				item.setId(i+1);
				LayoutParams lp = new LayoutParams(columnWidth, columnWidth);
				lp.setMargins(margin, 0, 0, margin);
				layout.addView(item, lp);
			}
		}
		
		/**
		 * isShow makes repeat calls no-ops until hide, so images load once per visible period;
		 * tiles past the row's post count become invisible and empty.
		 */
		private void show() {
			if (isShow == true)
				return;
			isShow = true;
			
			ArrayList<Post> posts = columnPost.get(row);
			int size = posts.size();
			for (int i = 0; i < column; ++i) {
				Item item = (Item) layout.findViewById(i + 1);
				item.image.setWillClearChacheBitmapFromMemory(isWillClearChacheBitmapFromMemory);
				
				if (i < size) {
					item.setVisibility(View.VISIBLE);
					item.image.setImageUrl(posts.get(i).getPhotoURL(),
							R.drawable.big_photo_for_not_image,
							R.drawable.to_follower_friend_photo_default);
				} else {
					item.setVisibility(View.INVISIBLE);
					item.image.setImageBitmap(null);
				}
			}
		}
		
		private void hide() {
			if (isShow == false) {
				return;
			}
			
			for(int i = 0; i < column; ++i) {
				Item item = (Item) layout.findViewById(i + 1);
				item.image.setWillClearChacheBitmapFromMemory(isWillClearChacheBitmapFromMemory);
				item.image.setImageBitmap(null);
			}
			
			isShow = false;
		}
	}
	
	private boolean isClear = false;
	private boolean isWillClearChacheBitmapFromMemory = true;
	
	public void showAll() {
		try {
			Log.e("woula", "--------- HotPostView showAll ");
			recycleNotShowItemBitmapAndShow(getScrollY(), getHeight());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void hideAll() {
		try {
			Log.e("woula", "--------- HotPostView hideAll ");
			for(ItemView itemView : itemViews) {
				itemView.hide();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public boolean isWillClearChacheBitmapFromMemory() {
		return isWillClearChacheBitmapFromMemory;
	}

	public void setWillClearChacheBitmapFromMemory(
			boolean isWillClearChacheBitmapFromMemory) {
		this.isWillClearChacheBitmapFromMemory = isWillClearChacheBitmapFromMemory;
	}

	private boolean isRecycling = false;
	
	/**
	 * Shows rows whose bottom edge lies strictly between min and max, a band two tile widths
	 * beyond each side of the viewport, and hides all others. Example: sy 0, h 800, columnWidth
	 * 107 give max 1014 and min 0, so with 117-pixel rows, rows 0 to 7 show and row 8 (bottom
	 * 1053) hides.
	 */
	private void recycleNotShowItemBitmapAndShow(int sy, int h) {
		if (isRecycling == true) {
			return;			
		}
		
		tmp_sy = sy;
		tmp_h = h;
		isRecycling = true;
		int max = h * 1 + sy + columnWidth * 2;
		int min = sy > columnWidth * 2 ? sy - columnWidth * 2 : 0;
				
		for(ItemView itemView : itemViews) {
			boolean isMax = itemView.height >= max ? true : false;
			boolean isMin = itemView.height <= min ? true : false;
			if (isMax == true || isMin == true) {
				itemView.hide();				
				continue;
			}
			
			itemView.show();
		}
		isRecycling = false;
	}
	
	private class ImageOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (hotPostListener != null) {
					ItemData itemData = (ItemData) v.getTag();
					// The tag set in ItemView gives the row and column that index columnPost
					// directly.
					Post post = columnPost.get(itemData.row).get(itemData.column);
					hotPostListener.itemClick(post);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}	
		}
	}
	private ImageOnClickListener clickListener = new ImageOnClickListener();

	public View getView() {
		return view;
	}

}
