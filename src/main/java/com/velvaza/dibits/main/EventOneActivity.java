/*
 * Shows one event's posts in two switchable lists: a feed with one post per row (list one) and an
 * album whose rows each show four posts (list two). Each fetch runs in a fresh APIHandler task,
 * which loads a page in the background and then, on the main thread, replaces or extends details1
 * or details2 and notifies the matching adapter. When the last page was full, the adapters add a
 * trailing load-more row, and its callback starts the next page. The tasks, scroll listeners and
 * click handlers share the flags hasMore*, isLoadingMore*, isStopDetail* and filter. One
 * PopupWindow field holds either an enlarged photo or a like/hate view, and the back key closes it
 * first.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.EventHomeDetailHeader;
import com.velvaza.dibits.main.post.EventHomeDetailItem1;
import com.velvaza.dibits.main.post.EventHomeDetailItem2;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.EventApi;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.post.Post;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EventOneActivity extends WoulaActivity 
{
	/**
	 * Each AsyncTask can run only once, so every request builds a new APIHandler and stores it
	 * here. apiDetail1 and apiDetail2 keep the latest task for each list so that back() can cancel
	 * them.
	 */
	private APIHandler api;
	private APIHandler apiDetail1;
	private APIHandler apiDetail2;

	public boolean isDowning = false;
	private boolean isShowingPopupWindowing = false;
	private PopupWindow popupWindow = null;

	/**
	 * True when the last page for list one held at least maxResult (20) posts, which makes adapter
	 * one add a load-more row. isLoadingMoreDetail1 stays true from a MORE1 task's onPreExecute
	 * until its onPostExecute.
	 */
	private boolean hasMoreDetail1 = false;
	private boolean isLoadingMoreDetail1 = false;
	private boolean hasMoreDetail2 = false;
	private boolean isLoadingMoreDetail2 = false;

	/**
	 * details1 backs one row per post. details2 is a flat list that adapter two shows four posts
	 * per row.
	 */
	private ArrayList<Post> details1 = new ArrayList<Post>();
	private ArrayList<Post> details2 = new ArrayList<Post>();

	private ClickListener clickListener = new ClickListener();
	private boolean isAnimationing = false;
	/**
	 * False while list one is shown and true after changeShow has switched to the album. The
	 * filter clicks and onActivityResult read it.
	 */
	private boolean isChanged = false;

	/**
	 * Opens the pressed image enlarged. The cast sits inside the try, so a view that is not an
	 * ImageView makes the method return false and the long press is not consumed.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			boolean flag = false;
			try {
				showBigPhotoView((ImageView) v);
				flag = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return flag;
		}
	};

	/**
	 * Receives close, fail and success messages from ToLikeHateView, which gets this handler in
	 * initToLikeHateView, and the show/hide messages posted by onResume and onPause. Because it is
	 * a main-thread Handler, the popup and the row views are only touched on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ToLikeHateView.TO_LIKE_HATE_CLOSE:
			case ToLikeHateView.TO_LIKE_HATE_FAIL:
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
			case ToLikeHateView.TO_LIKE_HATE_SUCCESS:
				// 关闭弹出窗并重新加载详情一
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				// After a successful like/hate, list one is fetched again from the first page so
				// the new state appears in the feed.
				apiDetail1 = new APIHandler();
				apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
				break;
			case ALL_SHOW:
				showAll();
				break;
			case ALL_HIDE:
				hideAll();
				break;
			}
		}
	};

	/**
	 * Full loads show the spinner together with coverView. coverView has a click listener that
	 * does nothing, so taps on the content under it are swallowed until hideProgressBar runs.
	 */
	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar() {
		@Override
		public void showProgressBar() {
			findViewById(R.id.apiProgressBar).setVisibility(View.VISIBLE);
			findViewById(R.id.coverView).setVisibility(View.VISIBLE);
        }

		@Override
		public void hideProgressBar() {
			findViewById(R.id.apiProgressBar).setVisibility(View.GONE);
			findViewById(R.id.coverView).setVisibility(View.GONE);
		}
	};
	
	/**
	 * True while list one is idle. It is passed to each bound row's initData, and when scrolling
	 * stops the listener calls showAll on every visible row.
	 */
	private boolean isStopDetail1 = true;
	private Detail1OnScrollListener detail1OnScrollListener = new Detail1OnScrollListener();

	private boolean isStopDetail2 = true;
	private Detail2OnScrollListener detail2OnScrollListener = new Detail2OnScrollListener();
	
	/**
	 * The first onResume skips ALL_SHOW because no rows were hidden by an earlier onPause.
	 */
	private boolean isFirstResume = true;

	private ListView eventDetailList1;
	private EventHomeDetailListAdapter1 detailListAdapter1 = new EventHomeDetailListAdapter1();
	private ListView eventDetailList2;
	private EventHomeDetailListAdapter2 detailListAdapter2 = new EventHomeDetailListAdapter2();

	private View view;
	private TextView eventNameView;
	private EventHomeDetailHeader detailHeader;

	private View filterView;
	
	private View changeBtn;
	private View joinBtn;
	private ImageView filterBtn;
	
	// 0：按时间，1：按好友，2：按热度
	private byte filter = 0;

	public static final String EVENT_ID = "EVENT_ID";
	/**
	 * -1 marks a missing intent extra, and onCreate then closes the screen.
	 */
	private int eventID = -1;
	public static final String EVENT_NAME = "EVENT_NAME";
	private String eventName = "";
	private EventHomePage eventHomePage;
	
	public static final String LogTag = "woula.event";
	/**
	 * Request codes for APIHandler: apiExecute stores the code, and onPreExecute, doInBackground
	 * and onPostExecute each branch on it.
	 */
	public static final int API_EVENT_ONE_LIST1 = 1;
	public static final int API_EVENT_ONE_MORE1 = 2;
	public static final int API_EVENT_ONE_LIST2 = 3;
	public static final int API_EVENT_ONE_MORE2 = 4;
	public static final int API_EVENT_MORE_LAST = 5;

	/**
	 * 是否当前正在显示弹出窗。
	 */
	public boolean isShowingPopupWindowing() {
		// True only if the flag is set, a popup exists and that popup is actually on screen. Both
		// popup builders set the flag, and their dismiss listeners clear it.
		return isShowingPopupWindowing && popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * 隐藏弹出窗。
	 */
	public void dismiss() {
		// Dismissing fires the popup's OnDismissListener, which sets popupWindow to null and
		// resets the showing flag.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.event_one_view);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        MobclickAgent.onEvent(this, "eventOne", "enterPage");
        
        eventID = getIntent().getIntExtra(EVENT_ID, -1);
        eventName = getIntent().getStringExtra(EVENT_NAME);
        // With no event id, the else branch that binds views and starts loading is skipped, and
        // the activity finishes right after the toast.
        if (eventID == -1) {
			Log.e(LogTag, "活动ID有误，请确认。");
			Toast.makeText(this, "活动ID有误，请确认", Toast.LENGTH_SHORT).show();
			finish();
        } else {
        	eventDetailList1 = (ListView) findViewById(R.id.eventDetailList1);
        	eventDetailList2 = (ListView) findViewById(R.id.eventDetailList2);
        	eventNameView = (TextView) findViewById(R.id.eventName);
        	filterView = findViewById(R.id.filterView);
        	changeBtn = findViewById(R.id.changeBtn);
        	joinBtn = findViewById(R.id.joinBtn);
        	filterBtn = (ImageView) findViewById(R.id.filterBtn);
        	view = findViewById(R.id.view);
        	detailHeader = (EventHomeDetailHeader) findViewById(R.id.detailHeader);
        	// The header shares the activity's click listener; its headerView case hides the
        	// header again.
        	detailHeader.init(clickListener);
        	detailHeader.setVisibility(View.GONE);
        	
        	eventNameView.setOnClickListener(clickListener);
        	filterBtn.setOnClickListener(clickListener);
        	joinBtn.setOnClickListener(clickListener);
        	
        	eventDetailList1.setAdapter(detailListAdapter1);
        	eventDetailList1.setOnScrollListener(detail1OnScrollListener);
        	
        	eventDetailList2.setAdapter(detailListAdapter2);
        	eventDetailList2.setOnScrollListener(detail2OnScrollListener);
        	
        	eventNameView.setText(eventName);

        	findViewById(R.id.coverView).setOnClickListener(clickListener);
        	
        	findViewById(R.id.event_filter_time).setOnClickListener(clickListener);
        	findViewById(R.id.event_filter_friend).setOnClickListener(clickListener);
        	findViewById(R.id.event_filter_hot).setOnClickListener(clickListener);
        	findViewById(R.id.event_filter_bg).setOnClickListener(clickListener);
        	filterView.setOnClickListener(clickListener);
        	filterView.setVisibility(View.GONE);

        	// The first LIST1 task loads the event metadata (eventHomePage) and page one of the
        	// feed.
        	apiDetail1 = new APIHandler();
        	apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
        }
	}

	/**
	 * Toggles between the two lists and does nothing while isAnimationing is set. To show the
	 * album, list two is made visible, list one fades out over 80 ms and is then hidden, and album
	 * page one is fetched. To go back, list one fades in over 250 ms and list two is then hidden.
	 */
	public void changeShow(View v) {
		try {
			if (!isAnimationing) {
				if (isChanged) {
					changeBtn.setBackgroundResource(R.drawable.event_home_change_show_normal);
					
					eventDetailList1.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
					alphaAnimation.setDuration(250);
					alphaAnimation.setInterpolator(new DecelerateInterpolator());
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							eventDetailList2.setVisibility(View.GONE);
							isAnimationing = false;
						}
					});
					eventDetailList1.startAnimation(alphaAnimation);
				} else {
					changeBtn.setBackgroundResource(R.drawable.event_home_change_show_selected);
					
					eventDetailList2.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					alphaAnimation.setDuration(80);
					alphaAnimation.setInterpolator(new DecelerateInterpolator());
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							eventDetailList1.setVisibility(View.GONE);
							isAnimationing = false;
						}
					});
					eventDetailList1.startAnimation(alphaAnimation);

					// Each switch to the album reloads it from the first page with the current
					// filter.
					showEventDetail2();
				}
				
				// Flipped after the animation has started, so the next call goes the other way.
				isChanged = !isChanged;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拦截返回事件。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a popup is showing, back only closes it; otherwise the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowingPopupWindowing()) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回按钮。
	 */
	public void back(View v) {
		// finish() sits outside the try, so the screen closes even if a cleanup step throws. Only
		// the early return while animating keeps it open.
		try {
			if (isAnimationing) {
				return;
			}
			// cancel(true) may interrupt the background fetch, and a cancelled AsyncTask skips
			// onPostExecute, so no late result is written into the lists.
			if (apiDetail1 != null) {
				apiDetail1.cancel(true);
				apiDetail1 = null;
			}
			if (apiDetail2 != null) {
				apiDetail2.cancel(true);
				apiDetail2 = null;
			}
			
			detailHeader.hideAll();
			detailHeader.setVisibility(View.GONE);
			eventNameView.setBackgroundResource(R.drawable.event_home_view_detail_title_normal);

			eventHomePage = null;
			eventName = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		finish();
	}

	/**
	 * One shared listener serves the activity's views, the header and every row. It also acts as
	 * the load-more callback for the load-more rows of both adapters.
	 */
	private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore {

		@Override
		public void loadMore(View v) {
			try {
				int type = 0;
				// The tag is expected to be an Integer list id, such as the ids the adapters pass
				// to ToLoadMoreView. A missing or non-Integer tag leaves type 0, which matches no
				// case.
				if (v.getTag() != null && Integer.class.isInstance(v.getTag())) {
					type = (Integer) v.getTag();
				}

				switch (type) {
				case R.id.eventDetailList1:
					apiDetail1 = new APIHandler();
					apiDetail1.apiExecute(API_EVENT_ONE_MORE1);
					break;
				case R.id.eventDetailList2:
					apiDetail2 = new APIHandler();
					apiDetail2.apiExecute(API_EVENT_ONE_MORE2);
					break;
				case R.id.eventHomeList:
					api = new APIHandler();
					api.apiExecute(API_EVENT_MORE_LAST);
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// A new choice only takes effect if it differs from the current one. The album
				// reloads only while it is shown, and list one always reloads, even when hidden,
				// so it matches the filter when the user switches back.
				case R.id.event_filter_time:
					if (filter != 0) {
						filterBtn.setImageResource(R.drawable.event_filter_time);
						filter = 0;
						if (isChanged) {
							apiDetail2 = new APIHandler();
							apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
						}
						filterView.setVisibility(View.GONE);
			        	apiDetail1 = new APIHandler();
			        	apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
					}
					break;
				case R.id.event_filter_friend:
					if (filter != 1) {
						filterBtn.setImageResource(R.drawable.event_filter_friend);
						filter = 1;
						if (isChanged) {
							apiDetail2 = new APIHandler();
							apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
						}
						filterView.setVisibility(View.GONE);
			        	apiDetail1 = new APIHandler();
			        	apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
					}
					break;
				case R.id.event_filter_hot:
					if (filter != 2) {
						filterBtn.setImageResource(R.drawable.event_filter_hot);
						filter = 2;
						if (isChanged) {
							apiDetail2 = new APIHandler();
							apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
						}
						filterView.setVisibility(View.GONE);
			        	apiDetail1 = new APIHandler();
			        	apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
					}
					break;
				case R.id.event_filter_bg:
				case R.id.filterView:
					filterView.setVisibility(View.GONE);
					
					break;
				// Shows the header with eventHomePage. That field is set by the LIST1 background
				// fetch, so it can still be null until that fetch has finished.
				case R.id.eventName:
					eventNameView.setBackgroundResource(R.drawable.event_home_view_detail_title_selected);
					detailHeader.setVisibility(View.VISIBLE);
					detailHeader.initData(eventHomePage);
					
					break;
				case R.id.headerView:
					eventNameView.setBackgroundResource(R.drawable.event_home_view_detail_title_normal);
					detailHeader.setVisibility(View.GONE);
					detailHeader.hideAll();
					
					break;
				case R.id.joinBtn:
					// Unless ToSeeHandler handles the tap, this opens the post screen with request
					// code 5; onActivityResult reacts to its OK result.
					if (!ToSeeHandler.isToSeeAndHandler(EventOneActivity.this)) {
						Intent intent = new Intent(EventOneActivity.this, PostHomeActivity.class);
						intent.putExtra("EventName", eventName);
						intent.putExtra("PostType", 5);
						startActivityForResult(intent, 5);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}

					break;
				case R.id.coverView:

					break;
				case R.id.filterBtn:
					filter();
					
					break;
				case R.id.userPhotoBtn:
				case R.id.userPhotoBtn1:
				case R.id.userPhotoBtn2:
				case R.id.userPhotoBtn3:
				case R.id.userPhotoBtn4:
					// The user photo buttons are expected to carry the user id as an Integer tag.
					// The post buttons below carry the post id in the same way.
					Intent intent = new Intent(EventOneActivity.this, IActivity.class);
					intent.putExtra("userID", (Integer) v.getTag());
					EventOneActivity.this.startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					
					break;
				case R.id.postPhotoBtn:
				case R.id.btn1:
				case R.id.btn2:
				case R.id.btn3:
				case R.id.btn4:
					Intent intent1 = new Intent(EventOneActivity.this, OnePostHomeActivity.class);
					intent1.putExtra("postID", (Integer) v.getTag());
					EventOneActivity.this.startActivity(intent1);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					
					break;
				case R.id.bigPhoto:
					// Tapping the enlarged photo closes it, because showBigPhotoView gives the
					// bigPhoto view this listener.
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 活动详情一监听。
	 * 下滑的时候 stop 置为 false，
	 * 停下时置为 true，并让当前可见的项都显示。
	 */
	private class Detail1OnScrollListener implements OnScrollListener {
		
		/**
		 * getChildCount covers only the rows currently laid out, not the whole list, so showAll
		 * reaches only the visible rows.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸滚动开始
				isStopDetail1 = false;
				break;
			case OnScrollListener.SCROLL_STATE_FLING://手指做了抛的动作
				isStopDetail1 = false;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE://当前停止滚动
				isStopDetail1 = true;
				
				try {
					int count = view.getChildCount();//只能得到当前界面显示的view的个数，并非整个列表的项数
					for (int i = 0; i < count; i++) {
						View child = view.getChildAt(i);//获取list中每个子项
						if (child != null && EventHomeDetailItem1.class.isInstance(child)) {
							((EventHomeDetailItem1) child).showAll();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {}
	}

	/**
	 * 活动详情二监听。
	 * 下滑的时候 stop 置为 false，
	 * 停下时置为 true，并让当前可见的项都显示。
	 */
	private class Detail2OnScrollListener implements OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触摸滚动开始
				isStopDetail2 = false;
				break;
			case OnScrollListener.SCROLL_STATE_FLING://手指做了抛的动作
				isStopDetail2 = false;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE://当前停止滚动
				isStopDetail2 = true;

				try {
					// 获取list中每个子项
					int count = view.getChildCount();//只能得到当前界面显示的view的个数，并非整个列表的项数
					for (int i = 0; i < count; i++) {
						View child = view.getChildAt(i);
						if (child != null && EventHomeDetailItem2.class.isInstance(child)) {
							((EventHomeDetailItem2) child).showAll();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) 
		{
        }
	}

	/**
	 * 显示Detail2。
	 */
	private void showEventDetail2() {
		try {
			apiDetail2 = new APIHandler();
			apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private final class EventHomeDetailListAdapter1 extends BaseAdapter {

		/**
		 * Counts one row per post, plus a load-more row when the list is not empty and the last
		 * page was full. For example, 20 posts with hasMoreDetail1 true gives 21 rows.
		 */
		public int getCount() {
			int num = details1.size();
			if (num > 0 && hasMoreDetail1)//上次是否取满了最大条数
				num++;
			return num;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			try {
				
				/*
				 * APIHandler 默认的 maxResult 值为20
				 */
				if (position == details1.size()) {//只有当position到达数组末尾时，才会添加下面更多
					// A recycled view is reused as the load-more row only if it contains the
					// progress bar. Its tag holds the ToLoadMoreView, which is refreshed with the
					// current loading state.
					if (convertView != null
							&& convertView.findViewById(R.id.loadMoreProgressBar) != null) {
						ToLoadMoreView toLoadMoreView = (ToLoadMoreView) convertView.findViewById(R.id.loadMoreProgressBar).getTag();
						toLoadMoreView.initData(isLoadingMoreDetail1);
						view = convertView;
					} else {
						view = (new ToLoadMoreView(getLayoutInflater(), clickListener, 
								isLoadingMoreDetail1, R.id.eventDetailList1)).getView();
					}
				} else {
					EventHomeDetailItem1 item = null;
					// Only a recycled EventHomeDetailItem1 is reused here, so a recycled load-more
					// row is never bound as a post row.
					if (convertView != null 
							&& EventHomeDetailItem1.class.isInstance(convertView)) {
						item = (EventHomeDetailItem1) convertView;
					} else {
						item = (EventHomeDetailItem1) getLayoutInflater()
								.inflate(R.layout.event_home_view_detail_item1, null);
						item.init(clickListener, longClickListener);
					}
					
					view = item;
					item.initData(details1.get(position), EventOneActivity.this, isStopDetail1);
				}
			} catch (Throwable e) {
				// If building the row fails, a blank View is returned in its place.
				view = new View(EventOneActivity.this.getParent());
				e.printStackTrace();
			}
			
			return view;
		}
	}

	private final class EventHomeDetailListAdapter2 extends BaseAdapter {

		public int getCount() {
			// Rows are ceil(size / 4), plus a load-more row when the last page was full. For
			// example, 48 posts gives 12 rows, or 13 with hasMoreDetail2; 49 posts gives 13 rows,
			// or 14.
			int num = details2.size() / 4;
			if ((details2.size() - num * 4) > 0)
				num++;
			if (num > 0 && hasMoreDetail2)
				num++;
			return num;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			try {
				// Recomputes the number of post rows so that position num is the load-more row.
				// For example, with 48 posts num is 12, and row 12 becomes the load-more row when
				// hasMoreDetail2 is set.
				int num = details2.size() / 4;
				if (num > 0 && (details2.size() - num * 4) > 0)
					num++;
				if (num > 0 && hasMoreDetail2 && (position == num))
					if (convertView != null
							&& convertView.findViewById(R.id.loadMoreProgressBar) != null) {
						ToLoadMoreView toLoadMoreView = (ToLoadMoreView) convertView.findViewById(R.id.loadMoreProgressBar).getTag();
						toLoadMoreView.initData(isLoadingMoreDetail2);
						view = convertView;
					} else {
						view = (new ToLoadMoreView(getLayoutInflater(), clickListener, 
								isLoadingMoreDetail2, R.id.eventDetailList2)).getView();
					}
				else {
					EventHomeDetailItem2 item = null;
					if (convertView != null && EventHomeDetailItem2.class.isInstance(convertView)) {
						item = (EventHomeDetailItem2) convertView;
					} else {
						item = (EventHomeDetailItem2) getLayoutInflater()
								.inflate(R.layout.event_home_view_detail_item2, null);
						item.init(clickListener, EventOneActivity.this);
					}
					
					view = item;
					// The row receives the whole list and its own row position, rather than a
					// single post.
					item.initData(details2, position, isStopDetail2);
				}
			} catch (Throwable e) {
				view = new View(EventOneActivity.this.getParent());
				e.printStackTrace();
			}

			return view;
		}
	}

	@Override
	protected void  onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 5 comes from the join button. On OK, the album is switched away by clicking
		// changeBtn if it was shown, and then list one reloads from the first page.
		switch (requestCode) {
		case 5:
			if (resultCode == RESULT_OK) {
				if (isChanged) {
					changeBtn.performClick();
				}
				apiDetail1 = new APIHandler();
				apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
			}
			
			break;
		}
	}
	
	/**
	 * apiExecute records the request code before starting the task. doInBackground fetches into
	 * resultPosts and returns the same code, and onPostExecute, running on the main thread, merges
	 * the result by that code.
	 */
	private class APIHandler extends AsyncTask<Integer, Void, Integer> 
	{
		private int curAPI;
		/**
		 * Page sizes: a page that comes back with at least this many posts is taken to mean more
		 * exist. For the album, 48 posts fill 12 rows of four.
		 */
		private int maxResult = 20;// 缺省分页大小
		private int maxResult2 = 48;// 缺省分页大小 12*4
		private ArrayList<Post> resultPosts = null;
		/**
		 * Stays false when the fetch throws. onPostExecute then keeps the old list contents but
		 * still clears the loading flag and notifies the adapter.
		 */
		private boolean hasResult = false;

		@Override
		protected void onPostExecute(Integer api) {
			// The bar is hidden on every result, including paging requests that never showed it.
			apiProgressBar.hideProgressBar();

			try {
				switch (api) {
				case API_EVENT_ONE_LIST1:
					// A full load replaces the list. For example, 20 posts returned sets
					// hasMoreDetail1, while 7 posts clears it.
					if (hasResult) {
						hasMoreDetail1 = false;
						details1.clear();
						if (resultPosts != null && resultPosts.size() > 0) {
							if (resultPosts.size() >= maxResult) {
								hasMoreDetail1 = true;
							}
							details1.addAll(resultPosts);
						}
					}
					detailListAdapter1.notifyDataSetChanged();
					break;
				case API_EVENT_ONE_MORE1:
					// Paging appends. A short or empty page clears hasMoreDetail1, which removes
					// the load-more row on the next layout.
					if (hasResult) {
						hasMoreDetail1 = false;
						if (resultPosts != null && resultPosts.size() > 0) {
							if (resultPosts.size() >= maxResult) {
								hasMoreDetail1 = true;
							}
							details1.addAll(resultPosts);
						}
					}
					isLoadingMoreDetail1 = false;
					detailListAdapter1.notifyDataSetChanged();
					break;
				case API_EVENT_ONE_LIST2:
					if (hasResult) {
						hasMoreDetail2 = false;
						details2.clear();
						if (resultPosts != null && resultPosts.size() > 0) {
							if (resultPosts.size() >= maxResult2)
								hasMoreDetail2 = true;

							details2.addAll(resultPosts);
						}
					}
					try {
						// The album contents were just replaced, so the view jumps back to its
						// first row.
						eventDetailList2.setSelection(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					detailListAdapter2.notifyDataSetChanged();
					break;
				case API_EVENT_ONE_MORE2:
					if (hasResult) {
						hasMoreDetail2 = false;
						if (resultPosts != null && resultPosts.size() > 0) {
							if (resultPosts.size() >= maxResult2)
								hasMoreDetail2 = true;

							details2.addAll(resultPosts);
						}
					}
					isLoadingMoreDetail2 = false;
					detailListAdapter2.notifyDataSetChanged();
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread inside execute(). Full loads clear hasMore and show the
			// progress bar. Paging requests only set their loading flag and return early, so the
			// only spinner is the one in the load-more row.
			switch (curAPI) {
			case API_EVENT_ONE_LIST1:
				hasMoreDetail1 = false;
				break;
			case API_EVENT_ONE_MORE1:
				isLoadingMoreDetail1 = true;
				return;
			case API_EVENT_ONE_LIST2:
				hasMoreDetail2 = false;
				break;
			case API_EVENT_ONE_MORE2:
				isLoadingMoreDetail2 = true;
				return;
			}

			apiProgressBar.showProgressBar();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Integer.MIN_VALUE matches no case in onPostExecute, so a call without parameters
			// only hides the progress bar.
			int api = Integer.MIN_VALUE;

			if (params == null) {
				Log.e(LogTag, "api params are not right.");
			} else {
				api = params[0];
				try {
					switch (api) {
					case API_EVENT_ONE_LIST1:
						// Besides page one of the feed, LIST1 refreshes the event metadata that
						// the header shows.
						eventHomePage = EventApi.getEventMeta(eventID, UserAgent.getCurrentUser().getID());
						
						ArrayList<Post> posts = null;
						posts = EventApi.getEventInfoFlow(eventID, filter, UserAgent.getCurrentUser().getID(), 1, maxResult);
						
						resultPosts = posts;
						hasResult = true;
						
						break;
					case API_EVENT_ONE_MORE1:
						ArrayList<Post> tmpPosts = null;
						// The start position is the number of posts already loaded plus one. For
						// example, after 20 posts the next request starts at 21; for the album,
						// after 48 posts it starts at 49.
						tmpPosts = EventApi.getEventInfoFlow(eventID, filter, UserAgent.getCurrentUser().getID(), details1.size() + 1, maxResult);
						
						resultPosts = tmpPosts;
						hasResult = true;
						
						break;
					case API_EVENT_ONE_LIST2:
						ArrayList<Post> posts2 = EventApi.getEventAlbum(eventID, filter, UserAgent.getCurrentUser().getID(), 1, maxResult2);
						
						resultPosts = posts2;
						hasResult = true;

						break;
					case API_EVENT_ONE_MORE2:
						ArrayList<Post> tmpPosts2 = EventApi.getEventAlbum(eventID, filter, UserAgent.getCurrentUser().getID(), details2.size() + 1, maxResult2);
						
						resultPosts = tmpPosts2;
						hasResult = true;

						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			return api;
		}

		/**
		 * Stores the code in curAPI before execute because onPreExecute runs synchronously inside
		 * execute and has no access to the parameters. A null parameter array is logged and
		 * returns null without starting the task.
		 */
		private AsyncTask<Integer, Void, Integer> apiExecute(
				Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				return null;
			} else {
				curAPI = params[0];
				
				return super.execute(params);
			}
		}
	}

	/**
	 * Shows the pressed image's drawable in a full-screen popup, fading it in over 450 ms. Any
	 * existing popup is dismissed first. The dismiss listener clears the field and the flag, and a
	 * tap on the image reaches the bigPhoto click case.
	 */
	private void showBigPhotoView(ImageView iv)
	{
		try {
			Drawable d = iv.getDrawable();
			ImageView imageView = null;
			View view = getLayoutInflater().inflate(R.layout.post_bug_view_big_photo, null);
			imageView = (ImageView) view.findViewById(R.id.bigPhoto);
			imageView.setImageDrawable(d);
			imageView.setOnClickListener(clickListener);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(450);
			alphaAnimation.setInterpolator(new DecelerateInterpolator());
			imageView.startAnimation(alphaAnimation);

			int p_w = getWindowManager().getDefaultDisplay().getWidth();
			int p_h = getWindowManager().getDefaultDisplay().getHeight();
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			isShowingPopupWindowing = true;
			popupWindow = new PopupWindow(view, p_w, p_h);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.showAtLocation(this.view, Gravity.TOP, 0, 0);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() 
			{
				public void onDismiss() 
				{
					Log.e(LogTag, "onDismiss: ");
					popupWindow = null;
					isShowingPopupWindowing = false;
				}
			});
			// The key listener consumes every key on the popup content and only logs the key code.
			view.setOnKeyListener(new View.OnKeyListener(){  
		        @Override  
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		        	Log.e(LogTag, "keyCode: " + keyCode);
		        	
		            return true;  
		        }  
		    });
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a ToLikeHateView that reports close, fail or success through handler, then shows it
	 * in the shared full-screen popup. The text passed is "//@", then the publisher's name, a
	 * space and the post content, where null content becomes empty.
	 */
	private void initToLikeHateView(Short toLikeHate, Post post) {
		try {
			ToLikeHateView view = new ToLikeHateView(this, handler, apiProgressBar, toLikeHate);
			String postContent = "";
			if (post.getContent() != null)
				postContent = post.getContent();
			view.initData(toLikeHate, post.getDibitsID(), 
					post.getThing().getThingName(), "//@" + post.getPublisher().getUserName() + " " + postContent);

			int p_w = getWindowManager().getDefaultDisplay().getWidth();
			int p_h = getWindowManager().getDefaultDisplay().getHeight();
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			isShowingPopupWindowing = true;
			popupWindow = new PopupWindow(view.getView(), p_w, p_h);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.showAtLocation(this.view, Gravity.TOP, 0, 0);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					// This popup's dismiss also hides the progress bar, because the like/hate view
					// is given apiProgressBar and may have left it showing.
					apiProgressBar.hideProgressBar();
					
					Log.e(LogTag, "onDismiss: ");
					popupWindow = null;
					isShowingPopupWindowing = false;
				}
			});
			view.getView().setOnKeyListener(new View.OnKeyListener(){
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event) {
		        	Log.e(LogTag, "keyCode: " + keyCode);

		            return true;
		        }
		    });
		} catch (Throwable e) {
			Log.e(LogTag, "popupWindow --------- error: ");
			e.printStackTrace();
		}
	}

	/**
	 * After the first resume, rows hidden by onPause are shown again. The message is handled after
	 * onResume returns.
	 */
	protected void onResume() {
		super.onResume();
		
		if (!isFirstResume) {
			handler.sendEmptyMessage(ALL_SHOW);
        }
        
        isFirstResume = false;
	}
	
	protected void onPause() {
		super.onPause();
		// Hides the visible rows' contents while the screen is paused; onResume posts the matching
		// show.
		handler.sendEmptyMessage(ALL_HIDE);
    }

	/**
	 * Only lists that are currently visible are touched, and only their laid-out children.
	 * System.gc is called before and after as a request to the VM.
	 */
	public void showAll()
	{
		Log.e("woula", "-------- event one showAll 1 gc --------");
		System.gc();
		
		try
		{
			if (eventDetailList1.getVisibility() == View.VISIBLE)
			{
				int count = eventDetailList1.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = eventDetailList1.getChildAt(i);
					if (EventHomeDetailItem1.class.isInstance(v)) {
						((EventHomeDetailItem1) v).showAll();
					}
				}
			}
			if (eventDetailList2.getVisibility() == View.VISIBLE)
			{
				int count = eventDetailList2.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = eventDetailList2.getChildAt(i);
					if (EventHomeDetailItem2.class.isInstance(v)) {
						((EventHomeDetailItem2) v).showAll();
					}
				}
			}
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}
		
		Log.e("woula", "-------- event one showAll 2 gc --------");
		System.gc();
	}

	/**
	 * Mirror of showAll: calls hideAll on the laid-out rows of each visible list.
	 */
	public void hideAll()
	{
		Log.e("woula", "-------- event one hideAll 1 gc --------");
		
		try
		{
			if (eventDetailList1.getVisibility() == View.VISIBLE)
			{
				int count = eventDetailList1.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = eventDetailList1.getChildAt(i);
					if (EventHomeDetailItem1.class.isInstance(v)) {
						((EventHomeDetailItem1) v).hideAll();
					}
				}
			}
			if (eventDetailList2.getVisibility() == View.VISIBLE)
			{
				int count = eventDetailList2.getChildCount();
				for (int i = 0; i < count; i++) {
					View v = eventDetailList2.getChildAt(i);
					if (EventHomeDetailItem2.class.isInstance(v)) {
						((EventHomeDetailItem2) v).hideAll();
					}
				}
			}
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}
		
		Log.e("woula", "-------- event one hideAll 2 gc --------");
		System.gc();
	}

	/**
	 * Toggles the filter menu. When opening it, the bottom padding is set to 20% of the filter
	 * button's height (a 50 px button gives 10 px), and the current choice is highlighted.
	 */
	private void filter() {
		try {
			if (filterView.getVisibility() == View.VISIBLE) {
				filterView.setVisibility(View.GONE);
			} else {
				filterView.setVisibility(View.VISIBLE);
				
				int h = filterBtn.getHeight();
				filterView.setPadding(0, 0, 0, (int) (h*0.2));//下面空出按钮高度0.2的间距
				
				switch (filter) {
				case 0:
					findViewById(R.id.event_filter_time).setBackgroundResource(R.drawable.event_filter_time_selected);
					findViewById(R.id.event_filter_friend).setBackgroundResource(R.drawable.event_filter_friend2);
					findViewById(R.id.event_filter_hot).setBackgroundResource(R.drawable.event_filter_hot2);
					break;
				case 1:
					findViewById(R.id.event_filter_time).setBackgroundResource(R.drawable.event_filter_time2);
					findViewById(R.id.event_filter_friend).setBackgroundResource(R.drawable.event_filter_friend_selected);
					findViewById(R.id.event_filter_hot).setBackgroundResource(R.drawable.event_filter_hot2);
					break;
				case 2:
					findViewById(R.id.event_filter_time).setBackgroundResource(R.drawable.event_filter_time2);
					findViewById(R.id.event_filter_friend).setBackgroundResource(R.drawable.event_filter_friend2);
					findViewById(R.id.event_filter_hot).setBackgroundResource(R.drawable.event_filter_hot_selected);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads list one from the first page with the current filter, the same request that onCreate
	 * starts.
	 */
	public void refleshDetailAfterNewPost() 
	{
		apiDetail1 = new APIHandler();
    	apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
	}
}
