/*
 * Lays out a list of posts as a three-column photo waterfall inside a vertical scroll view, with a
 * pull-down refresh header above it. refresh hands each post to addColumnItem, which puts it in
 * the column whose running height is smallest and stores that column's new bottom offset on the
 * post. Each scroll change posts a SCROLLING message to handler. The handler sets images for items
 * near the visible area, clears the others, and asks the listener for more posts when the content
 * nears its end. Touch moves resize the header, and a release past the threshold starts a refresh.
 * mScroller and computeScroll then animate the header back to its rest height.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.thing2.DensityUtil;
import com.velvaza.dibits2.client.entity.post.Post;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListViewHeader;

public class WoulaWaterfallView extends ScrollView {

	public static final String LogTag = "woula.waterfall";

	public WoulaWaterfallView(Context context) {
		super(context);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		windowWidth = 0;
		columnWidth = 0;
	}

	// 下拉阻力系数，越大越慢
	private static final float OFFSET_RADIO = 1.8f;
	// 触发图片回收检查的最小滚动距离
	private static final int MIN_SCROLLY = 25;
	/**
	 * Duration in milliseconds passed to Scroller.startScroll when the header animates back.
	 */
	private static final int SCROLL_DURATION = 400; // scroll back duration

	/**
	 * Both widths are in pixels and are set once by the constructor that takes an Activity. The
	 * one-argument constructor sets them to 0.
	 */
	private final int windowWidth;
	private final int columnWidth;
	/**
	 * -1 means no touch position has been recorded yet. onTouchEvent fills it on the next event
	 * and resets it on ACTION_UP.
	 */
	private float mLastY = -1; // save event y
	private Scroller mScroller; // used for scroll back
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false; // is refreashing.
	private XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight; // header view content height, used as the
									// pull-to-refresh threshold
	private static final int columnCount = 3;
	/**
	 * Each list holds the posts shown in one column, in the same order as that column's child
	 * views. A post at index i is paired with the Item whose id is i + 1.
	 */
	private ArrayList<Post> column1 = new ArrayList<Post>();
	private ArrayList<Post> column2 = new ArrayList<Post>();
	private ArrayList<Post> column3 = new ArrayList<Post>();
	private ArrayList<LinearLayout> columnViews = new ArrayList<LinearLayout>();
	private LinearLayout waterfallView;
	/**
	 * Running pixel height of each column, including the 12-pixel gap after every item but the
	 * first. getMinHeightColumn compares these values.
	 */
	private int column1Height = 0;
	private int column2Height = 0;
	private int column3Height = 0;
	/**
	 * -1 turns off windowed image handling: the handler neither recycles nor calls onLoadMore, and
	 * showAll sets every image instead.
	 */
	private int topViewHeight = -1;
	private static final int show_page_num = 1;
	private boolean isMore = false;
	/**
	 * Scroll distance gathered since the last recycle pass. It starts at MIN_SCROLLY, so the first
	 * scroll message runs a pass at once.
	 */
	private int minScrollY = MIN_SCROLLY;
	private int lastScrollY = 0;
	private WaterfallListener waterfallListener;

	/**
	 * Message code that onScrollChanged sends to handler, so the per-scroll work runs as a queued
	 * message.
	 */
	public static final int SCROLLING = 3;

	/**
	 * wh, sy and h are reused on every message for the content height, the scroll offset and the
	 * viewport height.
	 */
	public Handler handler = new Handler() {

		int wh = 0;
		int sy = 0;
		int h = 0;

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SCROLLING:
					wh = waterfallView.getMeasuredHeight();
					sy = getScrollY();
					h = getHeight();
					// Adds up the absolute movement, so scrolling up and down both count. Moves of
					// 10, -10 and 10 add to 30, which is at least MIN_SCROLLY (25) and triggers a
					// recycle pass.
					minScrollY += Math.abs(sy - lastScrollY);
					lastScrollY = sy;
					if (minScrollY >= MIN_SCROLLY) {
						minScrollY = 0;
						if (topViewHeight != -1) {
							recycleNotShowItemBitmapAndShow(sy, h);
						}
					}
					// This is true when no more than one viewport height of content lies below the
					// visible bottom. For example, wh 5000, sy 1500 and h 1800 give 1500 + 3600 =
					// 5100 >= 5000, so onLoadMore runs. It runs again on each later scroll message
					// while this still holds.
					if (wh <= sy + h * 2) {
						if (topViewHeight != -1 && waterfallListener != null) {
							waterfallListener.onLoadMore();
						}
					}
					break;
				default:
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Callback type for this view. itemClick does nothing here, and callers override it to handle
	 * a tapped post. Refresh, load-more and the time text come from the XListView base listener.
	 */
	public static class WaterfallListener extends XListView.SimpleIXListViewListener {

		public WaterfallListener(Activity activity) {
			super(activity);
		}

		public void itemClick(Post post) {

		}

	}

	public void setWaterfallListener(WaterfallListener waterfallListener) {
		this.waterfallListener = waterfallListener;
		isMore = true;
	}

	public WoulaWaterfallView(Activity activity, View topView, int topViewHeight, WaterfallListener waterfallListener) {

		super(activity);
		// The column width is the screen width split three ways with integer division, so a
		// 1080-pixel display gives 360 per column.
		windowWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		columnWidth = windowWidth / columnCount;
		try {
			mScroller = new Scroller(activity, new DecelerateInterpolator());
			// init header view
			mHeaderView = new XListViewHeader(activity);
			mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
			mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
			mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			// Pull distance in pixels that the header's visible height must pass to reach the
			// ready state and to start a refresh on release.
			mHeaderViewHeight = 108;
			this.waterfallListener = waterfallListener;

			waterfallView = new LinearLayout(activity);
			// The columns are added left to right. columnViews index 0, 1 and 2 match column1,
			// column2 and column3 and the tags set in addColumnItem.
			for (int i = 0; i < columnCount; i++) {
				LinearLayout columnLayout = getColumnLayout();
				columnViews.add(columnLayout);
				waterfallView.addView(columnLayout);
			}
			LinearLayout tmp = new LinearLayout(activity);
			tmp.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tmp.addView(mHeaderView, mParams);
			this.topViewHeight = topViewHeight;
			// The waterfall sits 8dp below the header when there is no top view, and directly
			// under the top view when there is one.
			int topMargin = 8;
			if(topView!=null){
				mParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tmp.addView(topView, mParams);
				topMargin=0;
			}
			mParams = new LinearLayout.LayoutParams(-1, -2);
			mParams.topMargin = DensityUtil.dip2px(activity, topMargin);
			tmp.addView(waterfallView, mParams);
			this.addView(tmp,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			setBackgroundResource(R.color.yellow_body_bg_for_all);
			// If a listener is given, the first load is requested while the view is still being
			// built.
			if(waterfallListener!=null){
				// 开始加载
				waterfallListener.onRefresh();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll change queues one message. clear removes any still pending.
		handler.sendEmptyMessage(SCROLLING);
	}

	private int tmpSY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			int sy = getScrollY();
			// dy is the change in scroll offset since the previous touch event, not since
			// ACTION_DOWN. On ACTION_UP it is the change from the last move event.
			int dy = sy - tmpSY;
			tmpSY = sy;

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header grows only on downward drags, or follows any drag while part of it is
				// showing. Dividing by 1.8 makes a 180-pixel drag add 100 pixels of header.
				if (mHeaderView.getVisiableHeight() > 0 || deltaY > 0) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				break;

			case MotionEvent.ACTION_UP:
				mLastY = -1; // reset
				/*
				 * 下拉刷新，sy 总是为 0，所以不能作为判断依据
				 */
				if (dy >= 0 && mEnablePullRefresh) {
					// invoke refresh
					if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (waterfallListener != null) {
							Log.e(LogTag, "-------- onRefresh: " + dy);
							waterfallListener.onRefresh();
						}
					}
				}
				// This runs on every release, whether or not a refresh started. It either hides
				// the header or settles it at the threshold height.
				resetHeaderHeight();
				break;

			default:
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The super call comes last on every path, so the scroll view still scrolls normally while
		// the header logic runs.
		return super.onTouchEvent(ev);
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		try {
			if (waterfallListener != null) {
				setRefreshTime(waterfallListener.getRefreshTimeFormat());
			}
			// The refresh time text is updated before this early return, so it changes even when
			// the header is hidden.
			int height = mHeaderView.getVisiableHeight();
			if (height == 0) // not visible.
				return;
			// refreshing and header isn't shown fully. do nothing.
			if (mPullRefreshing && height <= mHeaderViewHeight) {
				return;
			}
			// Example: a release at 250 pixels while refreshing animates from 250 down to 108, a
			// change of -142. When not refreshing, it animates from 250 to 0.
			int finalHeight = 0; // default: scroll back to dismiss header.
			// is refreshing, just scroll back to show all the header.
			if (mPullRefreshing && height > mHeaderViewHeight) {
				finalHeight = mHeaderViewHeight;
			}
			// Only the scroller's y value is used, and computeScroll reads it as the header's
			// visible height, not as a scroll offset.
			mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
			// trigger computeScroll
			invalidate();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * update header view's height.
	 * 
	 * @param delta
	 */
	private void updateHeaderHeight(float delta) {
		try {
			// The cast truncates toward zero before adding, so a delta of 1.5 adds 1 and a delta
			// of -0.9 adds nothing.
			mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
			if (mEnablePullRefresh && !mPullRefreshing) { // 未处于刷新状态，更新箭头
				if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mHeaderView.setState(XListViewHeader.STATE_READY);
				} else {
					mHeaderView.setState(XListViewHeader.STATE_NORMAL);
				}
			}
			if (waterfallListener != null) {
				setRefreshTime(waterfallListener.getRefreshTimeFormat());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Description 计算滑动时（例如滾回刷新或者强制刷新）的坐标
	 */
	@Override
	public void computeScroll() {
		// While the animation runs, each frame copies the scroller's current value into the header
		// height. postInvalidate asks for another frame until computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * Clears the refreshing flag before resetHeaderHeight, so the header animates to 0 instead of
	 * staying at the threshold.
	 */
	public void stopRefresh() {
		try {
			if (mPullRefreshing == true) {
				mPullRefreshing = false;
				resetHeaderHeight();
			}
			setRefreshTime(waterfallListener.getRefreshTimeFormat());
			waterfallListener.refreshTime();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void setRefreshTime(String time) {
		try {
			mHeaderTimeView.setText(time);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the post lists and the column views and zeroes the heights, so the next refresh
	 * starts at the top of each column. The column containers stay in place for reuse.
	 */
	public void init() {
		try {
			column1.clear();
			column2.clear();
			column3.clear();
			for (LinearLayout column : columnViews) {
				column.removeAllViews();
			}
			column1Height = 0;
			column2Height = 0;
			column3Height = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private boolean isClear = false;

	/**
	 * Unlike init, clear drops the column containers and the waterfall layout. Later calls that
	 * use them end up in their catch blocks. Pending scroll messages are removed first, so none
	 * reach the handler after this point.
	 */
	public void clear() {
		try {
			isClear = true;
			handler.removeMessages(SCROLLING);
			column1.clear();
			column2.clear();
			column3.clear();
			columnViews.clear();
			columnViews = null;
			waterfallView = null;
			SmartImageView.cancelAllTasks();
			Log.e("woula", "-------- WaterFall clear gc --------");
			System.gc();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void refresh(List<Post> hobbyPosts) {
		try {
			// There is no increment because each pass removes the post it just placed. Index 0 is
			// read every time, and the caller's list is empty when the loop ends. A post whose
			// placement returns -1 is still removed but is not added to any column.
			for (int i = 0; i < hobbyPosts.size();) {
				Post post = hobbyPosts.get(i);
				int column = addColumnItem(post);
				switch (column) {
				case 0:
					column1.add(post);
					break;
				case 1:
					column2.add(post);
					break;
				case 2:
					column3.add(post);
					break;
				}
				hobbyPosts.remove(post);
			}
			// Resets the counter to its trigger value, so the next scroll message runs a recycle
			// pass over the new items.
			minScrollY = MIN_SCROLLY;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 获得当前子项目高度最短的栏目索引
	private int getMinHeightColumn() {
		// Ties go to the lower index. Heights 300, 200 and 200 give column 1, because 200 > 200 is
		// false.
		int column = 0;
		int tmp = column1Height;
		if (tmp > column2Height) {
			column = 1;
			tmp = column2Height;
		}
		if (tmp > column3Height) {
			column = 2;
		}
		return column;
	}

	// 根据每个子项目栏目宽度和图片大小，计算显示后的高度
	private int getPhotoHeight(int column, int width, int height) {
		// The photo is scaled to the column width minus 16 pixels, keeping its aspect ratio, with
		// integer division. A 600x800 photo in a 360 column gives 344 * 800 / 600 = 458.
		return (columnWidth - 16) * height / width;
	}

	/**
	 * Stops a pass from starting while another is still running. The catch block also clears it,
	 * so a failed pass does not block later ones.
	 */
	private boolean isRecycling = false;
	private int tmp_sy, tmp_h;

	// 图片回收，扫描并回收滑出范围之外的image bitmap
	private void recycleNotShowItemBitmapAndShow(int sy, int h) {
		tmp_sy = sy;
		tmp_h = h;
		try {
			if (!isRecycling) {
				isRecycling = true;
				// The window spans two column widths above and below the viewport. With sy 1000, h
				// 1800 and column width 360, max is 3520 and min is 280, and min is held at 0 near
				// the top.
				int max = sy + h * show_page_num + columnWidth * 2;
				int min = sy > columnWidth * 2 ? sy - columnWidth * 2 : 0;
				int minSize = Math.min(Math.min(column1.size(), column2.size()), column3.size());
				for (int i = 0; i < minSize; i++) {
					boolean isMax;
					boolean isMin;
					Post post = column1.get(i);
					if (isMax = post.getReWantCount() >= max) {
					} else {
					}
					if (isMin = post.getReWantCount() <= min) {
					} else {
					}
					// The test uses only each post's stored bottom offset. A reLikeCount of 1
					// marks an item whose image URL is set. The flag makes sure each item is
					// cleared or loaded once per change of side.
					if (isMax || isMin) {
						if (post.getReLikeCount() == 1) {
							post.setReLikeCount(0);
							LinearLayout layout = columnViews.get(0);
							// Items are found by id i + 1 inside their column. Each Item matches
							// before its own button with the same id, because a view checks its
							// own id before its children's.
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageBitmap(null);
						}
					} else {
						if (post.getReLikeCount() == 0) {
							post.setReLikeCount(1);
							LinearLayout layout = columnViews.get(0);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
									R.drawable.to_follower_friend_photo_default);
						}
					}
					post = column2.get(i);
					if (isMax = post.getReWantCount() >= max) {
					} else {
					}
					if (isMin = post.getReWantCount() <= min) {
					} else {
					}
					if (isMax || isMin) {
						if (post.getReLikeCount() == 1) {
							post.setReLikeCount(0);
							LinearLayout layout = columnViews.get(1);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageBitmap(null);
						}
					} else {
						if (post.getReLikeCount() == 0) {
							post.setReLikeCount(1);
							LinearLayout layout = columnViews.get(1);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
									R.drawable.to_follower_friend_photo_default);
						}
					}
					post = column3.get(i);
					if (isMax = post.getReWantCount() >= max) {
					} else {
					}
					if (isMin = post.getReWantCount() <= min) {
					} else {
					}
					if (isMax || isMin) {
						if (post.getReLikeCount() == 1) {
							post.setReLikeCount(0);
							LinearLayout layout = columnViews.get(2);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageBitmap(null);
						}
					} else {
						if (post.getReLikeCount() == 0) {
							post.setReLikeCount(1);
							LinearLayout layout = columnViews.get(2);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
									R.drawable.to_follower_friend_photo_default);
						}
					}
				}
				// The first loop covered the indices all three columns share. These loops cover
				// the extra items in longer columns, so every post is checked exactly once.
				for (int i = minSize; i < column1.size(); i++) {
					boolean isMax;
					boolean isMin;
					Post post = column1.get(i);
					if (isMax = post.getReWantCount() >= max) {
					} else {
					}
					if (isMin = post.getReWantCount() <= min) {
					} else {
					}
					if (isMax || isMin) {
						if (post.getReLikeCount() == 1) {
							post.setReLikeCount(0);
							LinearLayout layout = columnViews.get(0);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageBitmap(null);
						}
					} else {
						if (post.getReLikeCount() == 0) {
							post.setReLikeCount(1);
							LinearLayout layout = columnViews.get(0);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
									R.drawable.to_follower_friend_photo_default);
						}
					}
				}
				for (int i = minSize; i < column2.size(); i++) {
					Post post = column2.get(i);
					if (post.getReWantCount() >= max || post.getReWantCount() <= min) {
						if (post.getReLikeCount() == 1) {
							post.setReLikeCount(0);
							LinearLayout layout = columnViews.get(1);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageBitmap(null);
						}
					} else {
						if (post.getReLikeCount() == 0) {
							post.setReLikeCount(1);
							LinearLayout layout = columnViews.get(1);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
									R.drawable.to_follower_friend_photo_default);
						}
					}
				}
				for (int i = minSize; i < column3.size(); i++) {
					Post post = column3.get(i);
					if (post.getReWantCount() >= max || post.getReWantCount() <= min) {
						if (post.getReLikeCount() == 1) {
							post.setReLikeCount(0);
							LinearLayout layout = columnViews.get(2);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageBitmap(null);
						}
					} else {
						if (post.getReLikeCount() == 0) {
							post.setReLikeCount(1);
							LinearLayout layout = columnViews.get(2);
							Item item = (Item) layout.findViewById(i + 1);
							item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
									R.drawable.to_follower_friend_photo_default);
						}
					}
				}
				// Cleared only after all columns are done. Scroll messages that arrive in between
				// skip the pass instead of waiting for it.
				isRecycling = false;
			}
		} catch (Throwable e) {
			isRecycling = false;
			e.printStackTrace();
		}
	}

	/**
	 * Without a top-view height, every image is set at once. Otherwise only the window around the
	 * current scroll position is loaded, the same way as during scrolling.
	 */
	public void showAll() {
		try {
			Log.e("woula", "--------- WaterFall showAll topViewHeight:" + topViewHeight);
			if (topViewHeight == -1) {
				for (int i = 0; i < column1.size(); i++) {
					Post post = column1.get(i);
					if (post.getReLikeCount() == 0) {
						post.setReLikeCount(1);
						LinearLayout layout = columnViews.get(0);
						Item item = (Item) layout.findViewById(i + 1);
						item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
								R.drawable.to_follower_friend_photo_default);
					}
				}
				for (int i = 0; i < column2.size(); i++) {
					Post post = column2.get(i);
					if (post.getReLikeCount() == 0) {
						post.setReLikeCount(1);
						LinearLayout layout = columnViews.get(1);
						Item item = (Item) layout.findViewById(i + 1);
						item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
								R.drawable.to_follower_friend_photo_default);
					}
				}
				for (int i = 0; i < column3.size(); i++) {
					Post post = column3.get(i);
					if (post.getReLikeCount() == 0) {
						post.setReLikeCount(1);
						LinearLayout layout = columnViews.get(2);
						Item item = (Item) layout.findViewById(i + 1);
						item.image.setImageUrl(post.getPhotoURL(), R.drawable.big_photo_for_not_image,
								R.drawable.to_follower_friend_photo_default);
					}
				}
			} else {
				recycleNotShowItemBitmapAndShow(getScrollY(), getHeight());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every image that is set and resets its flag to 0. A later showAll or recycle pass
	 * then sets the URL again.
	 */
	public void hideAll() {
		try {
			Log.e("woula", "--------- WaterFall hideAll ");
			int minSize = Math.min(Math.min(column1.size(), column2.size()), column3.size());
			for (int i = 0; i < minSize; i++) {
				Post post = column1.get(i);
				if (post.getReLikeCount() == 1) {
					post.setReLikeCount(0);
					LinearLayout layout = columnViews.get(0);
					Item item = (Item) layout.findViewById(i + 1);
					item.image.setImageBitmap(null);
				}
				post = column2.get(i);
				if (post.getReLikeCount() == 1) {
					post.setReLikeCount(0);
					LinearLayout layout = columnViews.get(1);
					Item item = (Item) layout.findViewById(i + 1);
					item.image.setImageBitmap(null);
				}
				post = column3.get(i);
				if (post.getReLikeCount() == 1) {
					post.setReLikeCount(0);
					LinearLayout layout = columnViews.get(2);
					Item item = (Item) layout.findViewById(i + 1);
					item.image.setImageBitmap(null);
				}
			}
			// The index restarts at minSize for each tail loop, so each column's remaining items
			// are visited once.
			int i = minSize;
			for (; i < column1.size(); i++) {
				Post post = column1.get(i);
				if (post.getReLikeCount() == 1) {
					post.setReLikeCount(0);
					LinearLayout layout = columnViews.get(0);
					Item item = (Item) layout.findViewById(i + 1);
					item.image.setImageBitmap(null);
				}
			}
			i = minSize;
			for (; i < column2.size(); i++) {
				Post post = column2.get(i);
				if (post.getReLikeCount() == 1) {
					post.setReLikeCount(0);
					LinearLayout layout = columnViews.get(1);
					Item item = (Item) layout.findViewById(i + 1);
					item.image.setImageBitmap(null);
				}
			}
			i = minSize;
			for (; i < column3.size(); i++) {
				Post post = column3.get(i);
				if (post.getReLikeCount() == 1) {
					post.setReLikeCount(0);
					LinearLayout layout = columnViews.get(2);
					Item item = (Item) layout.findViewById(i + 1);
					item.image.setImageBitmap(null);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 通过 id 来跟踪相应对象
	private int addColumnItem(Post post) {
		// Returns the chosen column index, or -1 if an exception stops it before a column is
		// chosen.
		int column = -1;
		try {
			int photoWidth = -1;
			int photoHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			if (post.getPhotoWidth() != null)
				photoWidth = post.getPhotoWidth();
			if (post.getPhotoHeight() != null) {
				photoHeight = post.getPhotoHeight();
			}
			column = getMinHeightColumn();
			// Scales only when both sizes are positive. Otherwise the raw height, or the
			// WRAP_CONTENT constant when no height is given, is used unchanged as both the layout
			// height and the amount added to the column total.
			if (photoWidth > 0 && photoHeight > 0)
				photoHeight = getPhotoHeight(column, photoWidth, photoHeight);
			// Stores the item's display height on the post. The column's new bottom offset is
			// stored separately below and used as the recycle window key.
			post.setReHaveCount(photoHeight);// 记录图片的显示高度
			Item item = new Item(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, photoHeight);
			switch (column) {
			case 0:
				// The id is the item's 1-based position in its column, taken before the post is
				// added to the list. The button shares it so that a click can find the post again.
				item.setId(column1.size() + 1);
				item.btn.setId(column1.size() + 1);
				item.btn.setTag(0);
				params.setMargins(12, 0, 4, 12);
				if (column1.size() > 0) {
					// Two items of 458 and 300 pixels give 458, then 458 + 300 + 12 = 770. That
					// bottom offset is stored on the post.
					column1Height += photoHeight + 12;// 一个子项目底部预留12的距离
				} else {
					column1Height += photoHeight;
				}
				post.setReWantCount(column1Height);
				break;
			case 1:
				item.setId(column2.size() + 1);
				item.btn.setId(column2.size() + 1);
				item.btn.setTag(1);
				params.setMargins(8, 0, 8, 12);
				if (column2.size() > 0) {
					column2Height += photoHeight + 12;// 一个子项目底部预留12的距离
				} else {
					column2Height += photoHeight;
				}
				post.setReWantCount(column2Height);
				break;
			case 2:
				item.setId(column3.size() + 1);
				item.btn.setId(column3.size() + 1);
				item.btn.setTag(2);
				params.setMargins(4, 0, 12, 12);
				if (column3.size() > 0) {
					column3Height += photoHeight + 12;// 一个子项目底部预留12的距离
				} else {
					column3Height += photoHeight;
				}
				post.setReWantCount(column3Height);
				break;
			}
			item.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.btn.setOnClickListener(clickListener);
			columnViews.get(column).addView(item, params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return column;
	}

	/**
	 * Three views stacked to fill the cell: a placeholder background, the image that is loaded or
	 * cleared, and a button on top that receives the clicks.
	 */
	private class Item extends FrameLayout {
		private SmartImageView image;
		private Button btn;

		public Item(Context context) {
			super(context);
			try {
				View v = new View(context);
				v.setBackgroundResource(R.drawable.water_fall_default);
				addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				image = new SmartImageView(context);
				addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				btn = new Button(context);
				btn.setBackgroundResource(R.drawable.water_fall_cover);
				// The button is added last, so it is drawn above the image and gets the taps over
				// the whole cell.
				addView(btn, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each column is a fixed-width vertical stack that grows with its items. The constructor calls
	 * this only after columnWidth is set.
	 */
	private LinearLayout getColumnLayout() {
		LinearLayout columnLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth, -2);
		columnLayout.setOrientation(LinearLayout.VERTICAL);
		columnLayout.setLayoutParams(params);
		return columnLayout;
	}

	/**
	 * One listener instance is shared by every item's button. The tag and id on the clicked button
	 * tell the items apart.
	 */
	private ImageOnClickListener clickListener = new ImageOnClickListener();

	// 图片点击处理，tag 为栏目索引，id 为栏目内序号加一
	private class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An untagged view leaves the column at -1, which matches no case, so nothing is
			// reported. A tag of 2 with id 4 reports column3.get(3).
			int column = -1;
			try {
				if (v.getTag() != null) {
					column = (Integer) v.getTag();
				}
				switch (column) {
				case 0:
					if (waterfallListener != null) {
						waterfallListener.itemClick(column1.get(v.getId() - 1));
					}
					break;
				case 1:
					if (waterfallListener != null) {
						waterfallListener.itemClick(column2.get(v.getId() - 1));
					}
					break;
				case 2:
					if (waterfallListener != null) {
						waterfallListener.itemClick(column3.get(v.getId() - 1));
					}
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
