/*
 * Runs an events screen with two modes. The home mode fills a pull-to-refresh list from an
 * EventsHomePage with top events, trending, staff favorites and latest sections. Tapping an event
 * animates into a detail mode with two lists over the same event: a post flow (details1) and an
 * album grid of four posts per row (details2), swapped by changeShow. Every network call goes
 * through an APIHandler task chosen by an integer API code; doInBackground stores results in
 * fields and onPostExecute merges them into the adapters' lists on the UI thread. The
 * isAnimationing flag guards the mode switches, and a Handler runs delayed layout, cleanup and
 * showAll/hideAll steps. One static PopupWindow is shared by the big-photo view and
 * ToLikeHateView.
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.EventHomeDetailHeader;
import com.velvaza.dibits.main.post.EventHomeDetailItem1;
import com.velvaza.dibits.main.post.EventHomeDetailItem2;
import com.velvaza.dibits.main.post.EventHomeItem1;
import com.velvaza.dibits.main.post.EventHomeItem2;
import com.velvaza.dibits.main.post.EventHomeItem3;
import com.velvaza.dibits.main.post.EventHomeItem4;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.EventApi;
import com.velvaza.dibits2.client.entity.event.Event;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.event.EventPromotion;
import com.velvaza.dibits2.client.entity.event.EventsHomePage;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.Post;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class EventHoneActivity extends WoulaActivity {
	
	public static final String LogTag = "woula.event";
	
	// --------------------
	// api
	private APIHandler api;
	/**
	 * Holds the latest post-flow task so back() can cancel it; each new request stores a fresh
	 * task here.
	 */
	private APIHandler apiDetail1;
	private APIHandler apiDetail2;
	/**
	 * Written by the home-page task in doInBackground and read by EventHomeListAdapter; every
	 * section count is derived from it.
	 */
	private EventsHomePage homePage;
	/**
	 * Metadata for the open event, set by the API_EVENT_ONE_LIST1 task, handed to detailHeader
	 * when the title is tapped, and cleared by back().
	 */
	private EventHomePage eventHomePage;
	/**
	 * When true and the latest section is not empty, the home adapter adds one extra load-more row
	 * after that section.
	 */
	private boolean hasMoreLastest = false;
	/**
	 * Passed to the load-more row so it can show whether a request for more latest events is
	 * running.
	 */
	private boolean isLoadingMoreLastest = false;
	private boolean hasMoreDetail1 = false;
	private boolean isLoadingMoreDetail1 = false;
	private boolean hasMoreDetail2 = false;
	private boolean isLoadingMoreDetail2 = false;
	/**
	 * Backing list of detailListAdapter1: replaced on a fresh load, appended on load-more, and
	 * emptied by the ANIMATION_UP message.
	 */
	private ArrayList<Post> details1 = new ArrayList<Post>() ;
	private ArrayList<Post> details2 = new ArrayList<Post>() ;
	/**
	 * Set by onRefresh and cleared when the home page result arrives; while true, scroll gestures
	 * leave isStop untouched.
	 */
	private boolean isRefreshing = false;
	/**
	 * Request codes switched on by APIHandler. Their values are not in the order they are declared
	 * (MORE1 is 2, LIST2 is 3), and they must stay distinct for the switches to compile.
	 */
	public static final int API_EVENT_HOME_PAGE = 0;
	public static final int API_EVENT_ONE_LIST1 = 1;
	public static final int API_EVENT_ONE_LIST2 = 3;
	public static final int API_EVENT_ONE_MORE1 = 2;
	public static final int API_EVENT_ONE_MORE2 = 4;
	public static final int API_EVENT_MORE_LAST = 5;
	
	// --------------------
	// other
	public static EventHoneActivity eventHoneActivity;
	/**
	 * Static, so the popup state is shared by every instance. It is set when a popup is built and
	 * cleared by that popup's dismiss listener.
	 */
	private static boolean isShowingPopupWindowing = false;
	private static PopupWindow popupWindow = null;
	
	// --------------------
	// layout
	private XListView eventHomeList;
	private ListView eventDetailList1;
	private LinearLayout eventDetailList1Header;
	private ListView eventDetailList2;
	private LinearLayout eventDetailList2Header;
	private View backBtn;
	private TextView eventName;
	private View changeBtn;
	private View filterView;
	private View joinBtn;
	private ImageView filterBtn;
	private View view;
	private EventHomeDetailHeader detailHeader;
	
	/**
	 * True only when the flag is set, a window exists and it is currently showing.
	 */
	public static boolean isShowingPopupWindowing(){
		return isShowingPopupWindowing && popupWindow != null && popupWindow.isShowing();
	}
	
	/**
	 * Dismissing runs the window's dismiss listener, which nulls the field and clears the flag for
	 * popups built in this class.
	 */
	public static void dismiss(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.event_home_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Static handle to the most recently created instance.
		eventHoneActivity = this;
		eventHomeList = (XListView) findViewById(R.id.eventHomeList);
		eventDetailList1 = (ListView) findViewById(R.id.eventDetailList1);
		eventDetailList2 = (ListView) findViewById(R.id.eventDetailList2);
		backBtn = findViewById(R.id.backBtn);
		eventName = (TextView) findViewById(R.id.eventName);
		changeBtn = findViewById(R.id.changeBtn);
		filterView = findViewById(R.id.filterView);
		joinBtn = findViewById(R.id.joinBtn);
		filterBtn = (ImageView) findViewById(R.id.filterBtn);
		view = findViewById(R.id.view);
		detailHeader = (EventHomeDetailHeader) findViewById(R.id.detailHeader);
		// The detail header shares the click listener and stays hidden until the event title is
		// tapped.
		detailHeader.init(clickListener);
		detailHeader.setVisibility(View.GONE);
		eventName.setOnClickListener(clickListener);
		joinBtn.setOnClickListener(clickListener);
		filterBtn.setOnClickListener(clickListener);
		
		// Pull-to-refresh is on but pull-to-load is off; more latest events come from a
		// ToLoadMoreView row that the adapter adds instead.
		eventHomeList.setPullRefreshEnable(true);
		eventHomeList.setAdapter(eventHomeListAdapter);
		eventHomeList.setPullLoadEnable(false);
		eventHomeList.setXListViewListener(iXListViewListener);
		eventHomeList.setOnScrollListener(eventOnScrollListener);
		
		// An empty header layout is attached before setAdapter; showEventDetail and
		// showEventDetail2 later put the promotion photo into it.
		eventDetailList1Header = new LinearLayout(this);
		eventDetailList1.addHeaderView(eventDetailList1Header);
		eventDetailList1.setAdapter(detailListAdapter1);
		eventDetailList1.setOnScrollListener(detail1OnScrollListener);
		
		eventDetailList2Header = new LinearLayout(this);
		eventDetailList2.addHeaderView(eventDetailList2Header);
		eventDetailList2.setAdapter(detailListAdapter2);
		eventDetailList2.setOnScrollListener(detail2OnScrollListener);
		
		findViewById(R.id.event_filter_time).setOnClickListener(clickListener);
		findViewById(R.id.event_filter_friend).setOnClickListener(clickListener);
		findViewById(R.id.event_filter_hot).setOnClickListener(clickListener);
		findViewById(R.id.event_filter_bg).setOnClickListener(clickListener);
		filterView.setOnClickListener(clickListener);
		filterView.setVisibility(View.GONE);
		
		// Adds a bottom margin only when MainActivity reports a bar taller than 10 px. The catch
		// covers a failed LayoutParams cast or an unset MainActivity value.
		try {
			if(MainActivity.bar_height > 10){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventHomeList.getLayoutParams();
				params.bottomMargin = MainActivity.bar_height;
				eventHomeList.setLayoutParams(params);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// The first home-page load; later loads come from pull-to-refresh.
		api = new APIHandler();
		api.apiExecute(API_EVENT_HOME_PAGE);
	}
	
	/**
	 * Shows the tapped image's drawable full screen in the shared popup, fading it in over 450 ms.
	 * A tap on the photo closes it through the bigPhoto click case.
	 */
	private void showBigPhotoView(ImageView image){
		try {
			final Drawable drawable = image.getDrawable();
			View view = getLayoutInflater().inflate(R.layout.post_bug_view_big_photo, null);
			ImageView bigPhoto = (ImageView) view.findViewById(R.id.bigPhoto);
			bigPhoto.setImageDrawable(drawable);
			bigPhoto.setOnClickListener(clickListener);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(450);
			alphaAnimation.setInterpolator(new DecelerateInterpolator());
			bigPhoto.startAnimation(alphaAnimation);
			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = getWindowManager().getDefaultDisplay().getHeight();
			// Any earlier popup is dismissed first, so at most one popup is held in the static
			// field.
			if(popupWindow != null){
				popupWindow.dismiss();
				popupWindow = null;
			}
			isShowingPopupWindowing = true;
			popupWindow = new PopupWindow(view, w, h);
			// A background drawable is set so that outside touches and the back key can close the
			// popup on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.showAtLocation(EventHoneActivity.this.view, Gravity.TOP, 0, 0);
			// Resets the static popup state however the window is closed.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					Log.e(LogTag, "onDismiss: ");
					popupWindow = null;
					isShowingPopupWindowing = false;
				}
			});
			// Returns true for every key, so the popup's root view consumes the key events it
			// receives.
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Log.e(LogTag, "keyCode: "+keyCode);
					return true;
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/** 变化显示视图 **/
	public void changeShow(View v){
		// Ignored while a transition animation runs. It swaps the two detail lists and hides the
		// filter menu; isChanged true means the album list is showing.
		if(!isAnimationing){
			filterView.setVisibility(View.GONE);
			// Back to the flow list: list 1 fades in over 250 ms on top, and list 2 is hidden when
			// the fade ends.
			if(isChanged){
				changeBtn.setBackgroundResource(R.drawable.event_home_change_show_normal);
				eventDetailList1.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(250);
				alphaAnimation.setInterpolator(new DecelerateInterpolator());
				alphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						eventDetailList2.setVisibility(View.GONE);
						isAnimationing = false;
					}
				});
				eventDetailList1.startAnimation(alphaAnimation);
			}else{
				// To the album list: list 2 is made visible underneath, list 1 fades out over 80
				// ms and is then hidden, and the album is reloaded with the current filter.
				changeBtn.setBackgroundResource(R.drawable.event_home_change_show_selected);
				eventDetailList2.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(80);
				alphaAnimation.setInterpolator(new DecelerateInterpolator());
				alphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						eventDetailList1.setVisibility(View.GONE);
						isAnimationing = false;
					}
				});
				eventDetailList1.startAnimation(alphaAnimation);
				showEventDetail2();
			}
			// Same as negating the flag; the next call takes the other branch.
			isChanged = isChanged ? false : true;
		}
	}
	
	/** 返回活动首页 **/
	public void back(View v){
		// Cancels pending detail tasks so that late results do not refill the lists after leaving.
		// It then clears the per-event state and header photos so the next event starts empty.
		if(!isAnimationing){
			if(apiDetail1 != null){
				apiDetail1.cancel(true);
				apiDetail1 = null;
			}
			if(apiDetail2 != null){
				apiDetail2.cancel(true);
				apiDetail2 = null;
			}
			try {
				apiProgressBar.hideProgressBar();
				detailHeader.hideAll();
				detailHeader.setVisibility(View.GONE);
				eventName.setBackgroundResource(R.drawable.event_home_view_detail_title_normal);
				eventHomePage = null;
				promotion = null;
				eventNameTmp = null;
				if(eventDetailList1Header != null){
					eventDetailList1Header.removeAllViews();
				}
				if(eventDetailList2Header != null){
					eventDetailList2Header.removeAllViews();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				// Blocks hitOneEvent, changeShow and back until onAnimationEnd clears the flag.
				isAnimationing = true;
				eventHomeList.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventHomeList.getLayoutParams();
				// Top margin goes back to 15; the ANIMATION_DOWN message set it to 54 when the
				// detail view opened.
				params.topMargin = 15;
				eventHomeList.setLayoutParams(params);
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setInterpolator(new DecelerateInterpolator());
				// Reverse of hitOneEvent: the home list slides up from 39 px below while fading in
				// over 250 ms.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 39, 0);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
				translateAnimation.setDuration(250);
				alphaAnimation.setDuration(250);
				animationSet.addAnimation(translateAnimation);
				animationSet.addAnimation(alphaAnimation);
				animationSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						backBtn.setVisibility(View.GONE);
						joinBtn.setVisibility(View.GONE);
						filterBtn.setVisibility(View.GONE);
						eventName.setVisibility(View.GONE);
						changeBtn.setVisibility(View.GONE);
						filterView.setVisibility(View.GONE);
						eventDetailList1.setVisibility(View.GONE);
						eventDetailList2.setVisibility(View.GONE);
						changeBtn.setBackgroundResource(R.drawable.event_home_change_show_normal);
						isChanged = false;
						isAnimationing = false;
						isDowning = false;
						TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
						eventHomeList.startAnimation(translateAnimation);
						// Message 2 (ANIMATION_UP) clears both detail lists 50 ms after the home
						// list is back.
						handler.sendEmptyMessageDelayed(2, 50);
					}
				});
				eventHomeList.startAnimation(animationSet);
				// Shows MainActivity's radio group again and fades it in over the same 250 ms.
				MainActivity.radioGroup.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
				alphaAnimation1.setDuration(250);
				alphaAnimation1.setInterpolator(new DecelerateInterpolator());
				MainActivity.radioGroup.startAnimation(alphaAnimation1);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing for a null event or while animating. It slides the home list down 39 px while
	 * fading it out, then shows the detail controls and starts loading the event.
	 */
	private void hitOneEvent(final TinyEvent tinyEvent){
		if(!isAnimationing){
			if(tinyEvent != null){
				try {
					Log.e(LogTag, "---- hitOneEvent start ---- : "+tinyEvent.getID());
					isAnimationing = true;
					AnimationSet animationSet = new AnimationSet(true);
					animationSet.setInterpolator(new DecelerateInterpolator());
					TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 39);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
					translateAnimation.setDuration(250);
					alphaAnimation.setDuration(250);
					animationSet.addAnimation(translateAnimation);
					animationSet.addAnimation(alphaAnimation);
					animationSet.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							backBtn.setVisibility(View.VISIBLE);
							joinBtn.setVisibility(View.VISIBLE);
							filterBtn.setVisibility(View.VISIBLE);
							eventName.setVisibility(View.VISIBLE);
							changeBtn.setVisibility(View.VISIBLE);
							filterView.setVisibility(View.GONE);
							eventDetailList1.setVisibility(View.VISIBLE);
							eventDetailList2.setVisibility(View.GONE);
							eventHomeList.setVisibility(View.GONE);
							isAnimationing = false;
							isDowning = true;
							// The detail load starts only after the home list is hidden. Message 1
							// (ANIMATION_DOWN) then sets the home list's top margin to 54.
							showEventDetail(tinyEvent);
							handler.sendEmptyMessage(1);
						}
					});
					eventHomeList.startAnimation(animationSet);
					
					// MainActivity's radio group fades out in parallel and is set GONE when its
					// fade ends.
					AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
					alphaAnimation1.setDuration(250);
					alphaAnimation1.setInterpolator(new DecelerateInterpolator());
					alphaAnimation1.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							MainActivity.radioGroup.setVisibility(View.GONE);
						}
					});
					MainActivity.radioGroup.startAnimation(alphaAnimation1);
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sets the title and promotion. With a promotion it logs the promotion analytics event and
	 * adds the photo header; otherwise it logs the plain event. It then stores the id and name
	 * that later requests read and starts the flow load.
	 */
	private void showEventDetail(TinyEvent tinyEvent){
		try {
			eventName.setText(tinyEvent.getEventName());
			promotion = tinyEvent.getPromotion();
			if(promotion != null){
				MobclickAgent.onEvent(this, "eventPromotion", "enterPage");
				Log.e(LogTag, "---- init eventDetailList1Header ---- ");
				SmartImageView photo = new SmartImageView(this);
				photo.setImageUrl(promotion.getPhotoURL());
				// Width is the screen width minus the 12 px side margins, and height keeps the
				// photo's aspect ratio. For example, a 720 px screen gives w = 696, and a 600x300
				// photo gives h = 300*696/600 = 348; multiplying before dividing avoids integer
				// truncation.
				int w = getWindowManager().getDefaultDisplay().getWidth()-24;
				int h = promotion.getPhotoHeight() * w /promotion.getPhotoWidth();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
				params.topMargin = 15;;
				params.leftMargin = 12;
				params.rightMargin = 12;
				params.bottomMargin = 12;
				eventDetailList1Header.addView(photo, params);
			}else{
				MobclickAgent.onEvent(this, "event", "enterPage");
			}
			// eventID is read by every detail request in APIHandler, together with the current
			// filter.
			eventID = tinyEvent.getID();
			eventNameTmp = tinyEvent.getEventName();
			apiDetail1 = new APIHandler();
			apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called each time the album list is shown. It rebuilds that list's promotion header and
	 * reloads the album with the current filter.
	 */
	private void showEventDetail2(){
		try {
			eventName.setText(eventNameTmp);
			if(promotion != null){
				Log.e(LogTag, "---- init eventDetailList1Header ---- ");
				SmartImageView photo = new SmartImageView(this);
				photo.setImageUrl(promotion.getPhotoURL());
				int w = getWindowManager().getDefaultDisplay().getWidth()-24;
				int h = promotion.getPhotoHeight() * w /promotion.getPhotoWidth();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
				params.topMargin = 15;;
				params.leftMargin = 12;
				params.rightMargin = 12;
				params.bottomMargin = 12;
				// Existing children are removed first, so repeated switches leave only one photo
				// in the header.
				eventDetailList2Header.removeAllViews();
				eventDetailList2Header.addView(photo, params);
			}
			apiDetail2 = new APIHandler();
			apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens ToLikeHateView for a post in the shared full-screen popup. The view reports back
	 * through handler with the TO_LIKE_HATE_* messages.
	 */
	private void initToLikeHateView(Short type, Post post){
		try {
			ToLikeHateView toLikeHateView = new ToLikeHateView(this,handler,apiProgressBar, type);
			String content = "";
			if(post.getContent() != null){
				content = post.getContent();
			}
			// The text passed is "//@" + publisher name + space + content; a null content becomes
			// empty, so a publisher "user1" with no content gives "//@user1 ".
			toLikeHateView.initData(type, post.getDibitsID(), post.getThing().getThingName(), "//@"+post.getPublisher().getUserName()+" "+content);
			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = getWindowManager().getDefaultDisplay().getHeight();
			// Same single-popup rule as showBigPhotoView: any previous window is dismissed before
			// a new one is built.
			if(popupWindow != null){
				popupWindow.dismiss();
				popupWindow = null;
			}
			isShowingPopupWindowing = true;
			popupWindow = new PopupWindow(toLikeHateView.getView(), w, h);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.showAtLocation(EventHoneActivity.this.view, Gravity.TOP, 0, 0);
			// Closing this popup also hides the progress bar, along with resetting the static
			// popup state.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					apiProgressBar.hideProgressBar();
					Log.e(LogTag, "onDismiss: ");
					popupWindow = null;
					isShowingPopupWindowing = false;
				}
			});
			toLikeHateView.getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Log.e(LogTag, "keyCode: "+keyCode);
					return true;
				}
			});
		} catch (Throwable e) {
			Log.e(LogTag, "popupWindow --------- error: ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Message codes 1 and 2 are also sent as literals by hitOneEvent and back(). The switch in
	 * handler compiles only while they differ from the ToLikeHateView and ALL_* codes.
	 */
	private static final int ANIMATION_DOWN = 1;
	private static final int ANIMATION_UP = 2;
	/**
	 * Set true when hitOneEvent finishes opening the detail view and false when back() finishes.
	 */
	public static boolean isDowning = false;
	private boolean isChanged = false;
	/**
	 * Shared guard for back, hitOneEvent and changeShow; each animation's end callback clears it.
	 */
	private boolean isAnimationing = false;
	/**
	 * Created during activity construction, so it handles messages on the main thread where the
	 * views can be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATION_DOWN:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) eventHomeList.getLayoutParams();
				params.topMargin = 54;
				eventHomeList.setLayoutParams(params);
				break;
			case ANIMATION_UP:
				details1.clear();
				detailListAdapter1.notifyDataSetChanged();
				details2.clear();
				detailListAdapter2.notifyDataSetChanged();
				// Requests a garbage collection after both detail lists are emptied.
				System.gc();
				break;
			// A successful like/hate closes the popup and reloads the flow list to show the
			// change.
			case ToLikeHateView.TO_LIKE_HATE_SUCCESS:// from ToLikeHateView
				if(popupWindow != null){
					popupWindow.dismiss();
					popupWindow = null;
				}
				apiDetail1 = new APIHandler();
				apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
				break;
			// Close and failure only close the popup; nothing is reloaded.
			case ToLikeHateView.TO_LIKE_HATE_CLOSE:// from ToLikeHateView
			case ToLikeHateView.TO_LIKE_HATE_FAIL:// from ToLikeHateView
				if(popupWindow != null){
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
			// Posted with a delay by onResume and onPause.
			case ALL_SHOW:// show
				showAll();
				break;
			case ALL_HIDE:// hide
				hideAll();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Looks up the progress bar view on every call instead of caching it.
	 */
	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar(){
		@Override
		public void showProgressBar() {
			findViewById(R.id.apiProgressBar).setVisibility(View.VISIBLE);
		}
		@Override
		public void hideProgressBar() {
			findViewById(R.id.apiProgressBar).setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate and is skipped. Each later resume posts ALL_SHOW after
		// the same delay that onPause uses for ALL_HIDE.
		if(!isFirstResume){
			handler.sendEmptyMessageDelayed(ALL_SHOW, ALL_SHOW_HIDE_DELAYMILLIS);
		}
		isFirstResume = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		handler.sendEmptyMessageDelayed(ALL_HIDE, ALL_SHOW_HIDE_DELAYMILLIS);
	}
	
	/**
	 * Calls showAll only on rows currently attached to a visible list; rows that are scrolled away
	 * or recycled are not touched. A garbage collection is requested before and after.
	 */
	public void showAll() {
		Log.e("woula", "-------- event showAll 1 gc --------");
        System.gc();
		try {
			if(eventHomeList.getVisibility() == View.VISIBLE){
				// getChildCount counts only on-screen children, not every adapter position.
				for (int i = 0, cc = eventHomeList.getChildCount(); i < cc; i++) {
					View v = eventHomeList.getChildAt(i);
					if (EventHomeItem1.class.isInstance(v)) {
						EventHomeItem1 item = (EventHomeItem1) v;
						item.showAll();
					}else if (EventHomeItem2.class.isInstance(v)) {
						EventHomeItem2 item = (EventHomeItem2) v;
						item.showAll();
					}else if (EventHomeItem4.class.isInstance(v)) {
						EventHomeItem4 item = (EventHomeItem4) v;
						item.showAll();
					}
				}
			}
			
			if(eventDetailList1.getVisibility() == View.VISIBLE){
				for (int i = 0, cc = eventDetailList1.getChildCount(); i < cc; i++) {
					View v = eventDetailList1.getChildAt(i);
					if (EventHomeDetailItem1.class.isInstance(v)) {
						EventHomeDetailItem1 item = (EventHomeDetailItem1) v;
						item.showAll();
					}
				}
			}
			
			if(eventDetailList2.getVisibility() == View.VISIBLE){
				for (int i = 0, cc = eventDetailList2.getChildCount(); i < cc; i++) {
					View v = eventDetailList2.getChildAt(i);
					if (EventHomeDetailItem2.class.isInstance(v)) {
						EventHomeDetailItem2 item = (EventHomeDetailItem2) v;
						item.showAll();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- event showAll 2 gc --------");
        System.gc();
	}
	
	/**
	 * Mirror of showAll: the attached rows of each visible list get hideAll, followed by one
	 * garbage collection.
	 */
	public void hideAll() {
		Log.e("woula", "-------- event hideAll 1 gc --------");
		try {
			if(eventHomeList.getVisibility() == View.VISIBLE){
				for (int i = 0, cc = eventHomeList.getChildCount(); i < cc; i++) {
					View v = eventHomeList.getChildAt(i);
					if (EventHomeItem1.class.isInstance(v)) {
						EventHomeItem1 item = (EventHomeItem1) v;
						item.hideAll();
					}else if (EventHomeItem2.class.isInstance(v)) {
						EventHomeItem2 item = (EventHomeItem2) v;
						item.hideAll();
					}else if (EventHomeItem4.class.isInstance(v)) {
						EventHomeItem4 item = (EventHomeItem4) v;
						item.hideAll();
					}
				}
			}
			
			if(eventDetailList1.getVisibility() == View.VISIBLE){
				for (int i = 0, cc = eventDetailList1.getChildCount(); i < cc; i++) {
					View v = eventDetailList1.getChildAt(i);
					if (EventHomeDetailItem1.class.isInstance(v)) {
						EventHomeDetailItem1 item = (EventHomeDetailItem1) v;
						item.hideAll();
					}
				}
			}
			
			if(eventDetailList2.getVisibility() == View.VISIBLE){
				for (int i = 0, cc = eventDetailList2.getChildCount(); i < cc; i++) {
					View v = eventDetailList2.getChildAt(i);
					if (EventHomeDetailItem2.class.isInstance(v)) {
						EventHomeDetailItem2 item = (EventHomeDetailItem2) v;
						item.hideAll();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- event hideAll 2 gc --------");
		System.gc();
	}
	
	/**
	 * Each instance serves exactly one request, because an AsyncTask can be executed only once;
	 * callers always create a new one.
	 */
	private class APIHandler extends AsyncTask<Integer , Void,Integer>{
		/**
		 * Set by apiExecute before execute, because onPreExecute receives no parameters and needs
		 * the code.
		 */
		private int curAPI;
		/**
		 * Page sizes: 20 for the flow and latest events, 48 for the album. A page returned full
		 * sets the matching hasMore flag.
		 */
		private int maxResult = 20;
		private int maxResult2 = 48;
		private ArrayList<Post> newDetails1;
		private ArrayList<Post> moreDetails1;
		private ArrayList<Post> newDetails2;
		private ArrayList<Post> moreDetails2;
		private ArrayList<Event> moreLatest;
		@Override
		protected Integer doInBackground(Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				// Integer.MIN_VALUE matches no case, so onPostExecute only hides the progress bar.
				return Integer.MIN_VALUE;
			}
			int api = params[0];
			try {
				switch (api) {
				case API_EVENT_HOME_PAGE:
					homePage = EventApi.getEventHomePage(UserAgent.getCurrentUser().getID());
					break;
				case API_EVENT_ONE_LIST1:
					eventHomePage = EventApi.getEventMeta(eventID, Integer.valueOf(UserAgent.getCurrentUser().getID()));
					// Start positions are 1-based: a fresh load asks for positions 1 to 20.
					ArrayList<Post> tmp1 = EventApi.getEventInfoFlow(eventID, filter, Integer.valueOf(UserAgent.getCurrentUser().getID()), 1, maxResult);
					hasMoreDetail1 = false;
					newDetails1 = new ArrayList<Post>();
					if(tmp1 != null && tmp1.size() > 0){
						// Exactly 20 results also count as "more", so the following load-more may
						// return nothing and then clear the flag.
						if(tmp1.size() >= maxResult){
							hasMoreDetail1 = true;
						}
						newDetails1.addAll(tmp1);
					}
					break;
				case API_EVENT_ONE_MORE1:
					// Continues after the posts already held: with 20 loaded, the request starts
					// at 21. details1 is read here from the background thread.
					ArrayList<Post> tmp2 = EventApi.getEventInfoFlow(eventID, filter, Integer.valueOf(UserAgent.getCurrentUser().getID()), details1.size()+1, maxResult);
					hasMoreDetail1 = false;
					if(tmp2 != null && tmp2.size() > 0){
						if(tmp2.size() >= maxResult){
							hasMoreDetail1 = true;
						}
						moreDetails1 = tmp2;
					}
					break;
				case API_EVENT_ONE_LIST2:
					ArrayList<Post> tmp3 = EventApi.getEventAlbum(eventID, filter, Integer.valueOf(UserAgent.getCurrentUser().getID()), 1, maxResult2);
					hasMoreDetail2 = false;
					newDetails2 = new ArrayList<Post>();
					if(tmp3 != null && tmp3.size() > 0){
						if(tmp3.size() >= maxResult2){
							hasMoreDetail2 = true;
						}
						newDetails2.addAll(tmp3);
					}
					break;
				case API_EVENT_ONE_MORE2:
					ArrayList<Post> tmp4 = EventApi.getEventAlbum(eventID, filter, Integer.valueOf(UserAgent.getCurrentUser().getID()), details2.size()+1, maxResult2);
					hasMoreDetail2 = false;
					if(tmp4 != null && tmp4.size() > 0){
						if(tmp4.size() >= maxResult2){
							hasMoreDetail2 = true;
						}
						moreDetails2 = tmp4;
					}
					break;
				case API_EVENT_MORE_LAST:
					// Continues after the latest events already in homePage. This code only ever
					// sets hasMoreLastest to true; onPreExecute cleared it before the request.
					ArrayList<Event> tmp = EventApi.getAllLatestEvents(Integer.valueOf(UserAgent.getCurrentUser().getID()),homePage.getLatest().size()+1, maxResult);
					if(tmp != null && tmp.size() > 0){
						if(tmp.size() >= maxResult){
							hasMoreLastest = true;
						}
						moreLatest = tmp;
					}
					break;
				default:
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return api;
		}
		@Override
		protected void onPostExecute(Integer api) {
			apiProgressBar.hideProgressBar();
			try {
				switch (api) {
				case API_EVENT_HOME_PAGE:
					if(homePage != null){
						ArrayList<Event> last = homePage.getLatest();
						// The first page counts as having more latest events when it holds at
						// least 10.
						if(last != null && last.size() >= 10){
							hasMoreLastest = true;
						}
						Log.e(LogTag, "----------homePage: "+homePage.getTop().size());
						eventHomeList.stopRefresh();
						eventHomeList.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
						iXListViewListener.refreshTime();
						eventHomeListAdapter.notifyDataSetChanged();
					}
					if(isRefreshing){
						isRefreshing = false;
					}
					break;
				case API_EVENT_ONE_LIST1:
					// A fresh load replaces the list and scrolls back to the top; a null result
					// leaves the old posts in place.
					if(newDetails1 != null){
						details1.clear();
						details1.addAll(newDetails1);
					}
					try {
						// setSelection(0) is wrapped in its own try, so a failure there does not
						// skip the adapter refresh that follows.
						eventDetailList1.setSelection(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					detailListAdapter1.notifyDataSetChanged();
					break;
				case API_EVENT_ONE_MORE1:
					isLoadingMoreDetail1 = false;
					if(moreDetails1 != null){
						details1.addAll(moreDetails1);
					}
					detailListAdapter1.notifyDataSetChanged();
					break;
				case API_EVENT_ONE_LIST2:
					if(newDetails2 != null){
						details2.clear();
						details2.addAll(newDetails2);
					}
					try {
						eventDetailList2.setSelection(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					detailListAdapter2.notifyDataSetChanged();
					break;
				case API_EVENT_ONE_MORE2:
					isLoadingMoreDetail2 = false;
					if(moreDetails2 != null){
						details2.addAll(moreDetails2);
					}
					detailListAdapter2.notifyDataSetChanged();
					break;
				// More latest events are appended to homePage's own list, so the home adapter's
				// counts grow with it.
				case API_EVENT_MORE_LAST:
					isLoadingMoreLastest = false;
					if(moreLatest != null){
						homePage.getLatest().addAll(moreLatest);
					}
					eventHomeListAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			switch(curAPI){
			case API_EVENT_HOME_PAGE:
				hasMoreLastest = false;
				break;
			case API_EVENT_ONE_LIST1:
				hasMoreDetail1 = false;
				break;
			case API_EVENT_ONE_MORE1:
				isLoadingMoreDetail1 = true;
				// Returning here skips showProgressBar.
				return;
			case API_EVENT_ONE_LIST2:
				hasMoreDetail2 = false;
				break;
			case API_EVENT_ONE_MORE2:
				isLoadingMoreDetail2 = true;
				return;
			case API_EVENT_MORE_LAST:
				isLoadingMoreLastest = true;
				hasMoreLastest = false;
				return;
			}
			apiProgressBar.showProgressBar();
		}
		/**
		 * Records the code for onPreExecute and then starts the task; a null argument logs and
		 * returns null without running.
		 */
		private AsyncTask<Integer , Void,Integer> apiExecute(Integer... params){
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				return null;
			}
			// Only the first parameter is used as the request code.
			curAPI = params[0];
			return super.execute(params);
		}
	}
	
	private XListView.SimpleIXListViewListener iXListViewListener = new XListView.SimpleIXListViewListener(this) {
		@Override
		public void onRefresh() {
			// A refresh marks scrolling as stopped and sets isRefreshing so that fling events
			// cannot clear isStop until the result arrives.
			isStop = true;
			isRefreshing = true;
			api = new APIHandler();
			api.apiExecute(API_EVENT_HOME_PAGE);
		}
    };
    
    /**
     * Used by flow rows for long presses on photos. A view that is not an ImageView fails the cast
     * and returns false, so the press is not consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			try {
				showBigPhotoView((ImageView) v);
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return false;
		}
    };
    
    private ClickListener clickListener = new ClickListener();
	
	/**
	 * One listener serves every row and control, choosing the action by view id. It also receives
	 * load-more requests from ToLoadMoreView.
	 */
	private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore{
		@Override
		public void onClick(View v) {
			int vID = v.getId();
			switch (vID) {
			case R.id.headerView:
				eventName.setBackgroundResource(R.drawable.event_home_view_detail_title_normal);
				detailHeader.setVisibility(View.GONE);
				detailHeader.hideAll();
				break;
			case R.id.eventName:
				eventName.setBackgroundResource(R.drawable.event_home_view_detail_title_selected);
				detailHeader.setVisibility(View.VISIBLE);
				// Passes eventHomePage as it is, which stays null until the first flow load for
				// this event returns.
				detailHeader.initData(eventHomePage);
				break;
			case R.id.joinBtn:
				// PostHomeActivity opens only when ToSeeHandler.isToSeeAndHandler returns false;
				// it receives the event name and PostType 3.
				if(!ToSeeHandler.isToSeeAndHandler(EventHoneActivity.this)){
					Intent intent = new Intent(EventHoneActivity.this, PostHomeActivity.class);
					intent.putExtra("EventName", eventNameTmp);
					intent.putExtra("PostType", 3);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				break;
			case R.id.filterBtn:
				filter();
				break;
			case R.id.userPhotoBtn:
			case R.id.userPhotoBtn1:
			case R.id.userPhotoBtn2:
			case R.id.userPhotoBtn3:
			case R.id.userPhotoBtn4:
				Intent intent = new Intent(EventHoneActivity.this, IActivity.class);
				intent.putExtra("userID", (Integer)v.getTag());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.postPhotoBtn:
			case R.id.btn1:
			case R.id.btn2:
			case R.id.btn3:
			case R.id.btn4:
				Intent intent1 = new Intent(EventHoneActivity.this, OnePostHomeActivity.class);
				intent1.putExtra("postID", (Integer)v.getTag());
				startActivity(intent1);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.eventCover0:
			case R.id.eventCover1:
			case R.id.eventCover2:
				// The tag is an index into homePage's top events and is bounds-checked before use;
				// a null home page or a bad index does nothing.
				int index = (Integer)v.getTag();
				if(homePage == null || homePage.getTop() == null || homePage.getTop().size() <= index || index<0){
					break;
				};
				hitOneEvent(homePage.getTop().get(index));
				break;
			case EventHomeItem4.ID_FOR_EVENTHOMEITEM4_ONCLICKLISTENER:
				// EventHomeItem4 rows carry their Event in the tag.
				hitOneEvent((Event)v.getTag());
				break;
			case R.id.bigPhoto:
				if(popupWindow != null){
					popupWindow.dismiss();
					popupWindow = null;
				}
				break;
				
			case R.id.filterView:
				filterView.setVisibility(View.GONE);
				break;
			case R.id.event_filter_time:
				// Choosing the current filter again does nothing. A new filter always reloads the
				// flow list, and reloads the album only while the album is showing.
				if(filter == 0){
					break;
				}
				filterBtn.setImageResource(R.drawable.event_filter_time);
				filter = 0;
				if(isChanged){
					apiDetail2 = new APIHandler();
					apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
				}
				filterView.setVisibility(View.GONE);
				apiDetail1 = new APIHandler();
    			apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
				break;
			case R.id.event_filter_friend:
				if(filter == 1){
					break;
				}
				filterBtn.setImageResource(R.drawable.event_filter_friend);
				filter = 1;
				if(isChanged){
					apiDetail2 = new APIHandler();
					apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
				}
				filterView.setVisibility(View.GONE);
				apiDetail1 = new APIHandler();
    			apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
				break;
			case R.id.event_filter_hot:
				if(filter == 2){
					break;
				}
				filterBtn.setImageResource(R.drawable.event_filter_hot);
				filter = 2;
				if(isChanged){
					apiDetail2 = new APIHandler();
					apiDetail2.apiExecute(API_EVENT_ONE_LIST2);
				}
				filterView.setVisibility(View.GONE);
				apiDetail1 = new APIHandler();
    			apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
				break;
			case R.id.event_filter_bg:
				filterView.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
		}
		@Override
		public void loadMore(View loadMoreView) {
			// The tag names the list that asked for more; a missing or non-Integer tag leaves 0,
			// which matches no case.
			int id = 0;
    		if(loadMoreView.getTag() != null && Integer.class.isInstance(loadMoreView.getTag())){
    			id = (Integer)loadMoreView.getTag();
    		}
    		switch (id) {
    		case R.id.eventHomeList:
    			api = new APIHandler();
    			api.apiExecute(API_EVENT_MORE_LAST);
    			break;
    		case R.id.eventDetailList1:
    			apiDetail1 = new APIHandler();
    			apiDetail1.apiExecute(API_EVENT_ONE_MORE1);
    			break;
    		case R.id.eventDetailList2:
    			apiDetail2 = new APIHandler();
    			apiDetail2.apiExecute(API_EVENT_ONE_MORE2);
    			break;
			default:
				break;
			}
		}
	}
    
	/** 最新活动相关 */
	private boolean isStop = true;
	private EventOnScrollListener eventOnScrollListener = new EventOnScrollListener();
	private boolean isFirstResume = true;
	private EventHomeListAdapter eventHomeListAdapter = new EventHomeListAdapter();
	/**
	 * Keeps isStop in step with the home list's scroll state. EventHomeItem4 rows get isStop when
	 * they are bound, and on idle every attached EventHomeItem4 gets showAll.
	 */
	private class EventOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				// During a pull-to-refresh, scrolling does not clear isStop.
				if(!isRefreshing){
					isStop = false;
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if(!isRefreshing){
					isStop = false;
				}
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Idle sets isStop back to true before the attached rows are refreshed.
				isStop = true;
				try {
					for (int i = 0, cc = view.getChildCount(); i < cc; i++) {
						View v = view.getChildAt(i);
						if(v != null){
							if (EventHomeItem4.class.isInstance(v)) {
								EventHomeItem4 item = (EventHomeItem4) v;
								item.showAll();
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
	/**
	 * Rows in order: the top-event rows, then for each non-empty section (trending, staff
	 * favorites, latest) a header row followed by its items. A load-more row follows latest when
	 * more exist.
	 */
	private final class EventHomeListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Example: 5 top events give 3 rows, 4 trending give 5, no staff favorites give 0, and
			// 10 latest with more give 12, so 20 rows in total.
			int num1 = getNum1();
			int num2 = getNum2();
			if(num2 > 0){
				num2 +=1;
			}
			int num3 = getNum3();
			if(num3 > 0){
				num3 +=1;
			}
			int num4 = getNum4();
			if(num4 > 0){
				num4 +=1;
				if(hasMoreLastest){
					num4 +=1;
				}
			}
			return num1+num2+num3+num4;
		}
		@Override
		public Object getItem(int position) {
			// Items are identified only by position; rows read their data from homePage directly.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				int num1 = getNum1();
				if(num1 > position){
					// Row 0 shows one top event. Rows 1 to 3 show two each, at indices 2p-1 and
					// 2p: row 2 shows events 3 and 4.
					switch (position) {
					case 0:
						EventHomeItem1 item1;
						if (convertView != null && EventHomeItem1.class.isInstance(convertView)) {
							item1 = (EventHomeItem1) convertView;
						} else {
							item1 = (EventHomeItem1) getLayoutInflater().inflate(R.layout.event_home_view_item1, null);
							item1.init(clickListener);
						}
						item1.initData(homePage.getTop().get(0));
						return item1;
					case 1:
					case 2:
					case 3:
						EventHomeItem2 item2;
						if (convertView != null && EventHomeItem2.class.isInstance(convertView)) {
							item2 = (EventHomeItem2) convertView;
						} else {
							item2 = (EventHomeItem2) getLayoutInflater().inflate(R.layout.event_home_view_item2, null);
							item2.init(clickListener);
						}
						// These indices stay within the list only because getNum1 limits how many
						// pair rows exist.
						item2.initData(homePage.getTop().get(position*2-1),homePage.getTop().get(position*2),position*2-1);
						return item2;
					default:
						break;
					}
				}
				EventHomeItem3 item;
				EventHomeItem4 item4;
				int num2 = getNum2();
				if(num2 > 0){
					// The first row after the top rows is the section header; num2 is then
					// increased to count that header.
					if(position == num1){
						if (convertView != null && EventHomeItem3.class.isInstance(convertView)) {
							item = (EventHomeItem3) convertView;
						} else {
							item = (EventHomeItem3) getLayoutInflater().inflate(R.layout.event_home_view_item3, null);
							item.init();
						}
						item.initData("今日热门");
						return item;
					}
					// When a section is empty its num stays 0, so later sections' offsets do not
					// count a header for it.
					num2 +=1;
					if(position < num1+num2){
						if (convertView != null && EventHomeItem4.class.isInstance(convertView)) {
							item4 = (EventHomeItem4) convertView;
						} else {
							item4 = (EventHomeItem4) getLayoutInflater().inflate(R.layout.event_home_view_item4, null);
							item4.init(clickListener);
						}
						// Subtracting the header gives the item index: with num1 = 3, row 4 is
						// trending item 0.
						int index = position-num1-1;
						item4.initData(homePage.getTrendingToday().get(index), isStop);
						return item4;
					}
				}
				int num3 = getNum3();
				if(num3 > 0){
					if(position == num1+num2){
						if (convertView != null && EventHomeItem3.class.isInstance(convertView)) {
							item = (EventHomeItem3) convertView;
						} else {
							item = (EventHomeItem3) getLayoutInflater().inflate(R.layout.event_home_view_item3, null);
							item.init();
						}
						item.initData("员工最爱");
						return item;
					}
					num3 +=1;
					if(position < num1+num2+num3){
						if (convertView != null && EventHomeItem4.class.isInstance(convertView)) {
							item4 = (EventHomeItem4) convertView;
						} else {
							item4 = (EventHomeItem4) getLayoutInflater().inflate(R.layout.event_home_view_item4, null);
							item4.init(clickListener);
						}
						int index = position-num1-num2-1;
						item4.initData(homePage.getStaffFavorites().get(index), isStop);
						return item4;
					}
				}
				int num4 = getNum4();
				if(num4 > 0){
					if(position == num1+num2+num3){
						if (convertView != null && EventHomeItem3.class.isInstance(convertView)) {
							item = (EventHomeItem3) convertView;
						} else {
							item = (EventHomeItem3) getLayoutInflater().inflate(R.layout.event_home_view_item3, null);
							item.init();
						}
						item.initData("最新活动");
						return item;
					}
					num4 +=1;
					if(position < num1+num2+num3+num4){
						if (convertView != null && EventHomeItem4.class.isInstance(convertView)) {
							item4 = (EventHomeItem4) convertView;
						} else {
							item4 = (EventHomeItem4) getLayoutInflater().inflate(R.layout.event_home_view_item4, null);
							item4.init(clickListener);
						}
						int index = position-num1-num2-num3-1;
						item4.initData(homePage.getLatest().get(index), isStop);
						return item4;
					}
					
					ToLoadMoreView loadMoreView;
	    			// A recycled load-more row is recognised by its loadMoreProgressBar child,
	    			// whose tag holds the ToLoadMoreView to update.
	    			if(convertView != null && convertView.findViewById(R.id.loadMoreProgressBar) != null){
	    				loadMoreView = (ToLoadMoreView)convertView.findViewById(R.id.loadMoreProgressBar).getTag();
	    				loadMoreView.initData(isLoadingMoreLastest);
						return convertView;
					}else{
						loadMoreView = new ToLoadMoreView(getLayoutInflater(),clickListener, isLoadingMoreLastest, R.id.eventHomeList);
						return loadMoreView.getView();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// On any error an empty placeholder view is returned instead.
				return new View(getParent());
			}
			// Reached only when the position falls outside every section.
			return convertView;
		}
		
		/**
		 * Maps 1 to 7 top events to (n+1)/2 rows: 1 or 2 events give 1 row, 7 give 4. With an even
		 * count the last event is not shown, and any count above 7 gives 0 rows.
		 */
		private int getNum1(){
			int num1 = 0;
			if(homePage != null && homePage.getTop() != null && homePage.getTop().size() > 0){
				switch(homePage.getTop().size()){
				case 1:
					num1 = 1;
					break;
				case 2:
					num1 = 1;
					break;
				case 3:
					num1 = 2;
					break;
				case 4:
					num1 = 2;
					break;
				case 5:
					num1 = 3;
					break;
				case 6:
					num1 = 3;
					break;
				case 7:
					num1 = 4;
					break;
				}
			}
			return num1;
		}
		private int getNum2(){
			int num2 = 0;
			if(homePage != null && homePage.getTrendingToday() != null && homePage.getTrendingToday().size() > 0){
				num2 = homePage.getTrendingToday().size();
			}
			return num2;
		}
		private int getNum3(){
			int num3 = 0;
			if(homePage != null && homePage.getStaffFavorites() != null && homePage.getStaffFavorites().size() > 0){
				num3 = homePage.getStaffFavorites().size();
			}
			return num3;
		}
		private int getNum4(){
			int num4 = 0;
			if(homePage != null && homePage.getLatest() != null && homePage.getLatest().size() > 0){
				num4 = homePage.getLatest().size();
			}
			return num4;
		}
	}
	
	/** 活动详情相关 */
	private boolean isStopDetail1 = true;
	private Detail1OnScrollListener detail1OnScrollListener = new Detail1OnScrollListener();
	private boolean isStopDetail2 = true;
	private Detail2OnScrollListener detail2OnScrollListener = new Detail2OnScrollListener();
	private EventHomeDetailListAdapter1 detailListAdapter1 = new EventHomeDetailListAdapter1();
	private EventHomeDetailListAdapter2 detailListAdapter2 = new EventHomeDetailListAdapter2();
	private class Detail1OnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				isStopDetail1 = false;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isStopDetail1 = false;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				isStopDetail1 = true;
				try {
					for (int i = 0, cc = view.getChildCount(); i < cc; i++) {
						View v = view.getChildAt(i);
						if(v != null){
							if (EventHomeDetailItem1.class.isInstance(v)) {
								EventHomeDetailItem1 item = (EventHomeDetailItem1) v;
								item.showAll();
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
	/**
	 * One row per post, plus a final load-more row when the list is not empty and more exist.
	 */
	private final class EventHomeDetailListAdapter1 extends BaseAdapter {
		
		@Override
		public int getCount() {
			int num1 = details1.size();
			if(num1 > 0 && hasMoreDetail1){
				num1 +=1;
			}
			return num1;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				// The position just past the last post is the load-more row.
				if(position == details1.size()){
					ToLoadMoreView loadMoreView;
	    			if(view != null && view.findViewById(R.id.loadMoreProgressBar) != null){
	    				loadMoreView = (ToLoadMoreView)view.findViewById(R.id.loadMoreProgressBar).getTag();
	    				loadMoreView.initData(isLoadingMoreDetail1);
						return view;
					}else{
						loadMoreView = new ToLoadMoreView(getLayoutInflater(),clickListener, isLoadingMoreDetail1, R.id.eventDetailList1);
						return loadMoreView.getView();
					}
				}
				EventHomeDetailItem1 item;
				if (view != null && EventHomeDetailItem1.class.isInstance(view)) {
					item = (EventHomeDetailItem1) view;
				} else {
					item = (EventHomeDetailItem1) getLayoutInflater().inflate(R.layout.event_home_view_detail_item1, null);
					item.init(clickListener, longClickListener);
				}
				item.initData(details1.get(position), EventHoneActivity.this, isStopDetail1);
				return item;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return new View(getParent());
		}
	}
	
	private class Detail2OnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				isStopDetail2 = false;
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isStopDetail2 = false;
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				isStopDetail2 = true;
				try {
					for (int i = 0, cc = view.getChildCount(); i < cc; i++) {
						View v = view.getChildAt(i);
						if(v != null){
							if (EventHomeDetailItem2.class.isInstance(v)) {
								EventHomeDetailItem2 item = (EventHomeDetailItem2) v;
								item.showAll();
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
	/**
	 * Shows four posts per row, and each row receives the whole list with its row position.
	 */
	private final class EventHomeDetailListAdapter2 extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Row count is the size divided by four, rounded up: 10 posts give 2 full rows plus 1
			// partial, so 3 rows; with more to load, 4.
			int num2 = details2.size() / 4;
			if(details2.size()-num2*4>0){
				num2 +=1;
			}
			if(num2 > 0 && hasMoreDetail2){
				num2 +=1;
			}
			return num2;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				int num2 = details2.size() / 4;
				if(details2.size()-num2*4>0){
					num2 +=1;
				}
				if(num2 > 0 && hasMoreDetail2){
					if(position == num2){
						ToLoadMoreView loadMoreView;
		    			if(view != null && view.findViewById(R.id.loadMoreProgressBar) != null){
		    				loadMoreView = (ToLoadMoreView)view.findViewById(R.id.loadMoreProgressBar).getTag();
		    				loadMoreView.initData(isLoadingMoreDetail2);
							return view;
						}else{
							loadMoreView = new ToLoadMoreView(getLayoutInflater(),clickListener, isLoadingMoreDetail2, R.id.eventDetailList2);
							return loadMoreView.getView();
						}
					}
				}
				EventHomeDetailItem2 item;
				if (view != null && EventHomeDetailItem2.class.isInstance(view)) {
					item = (EventHomeDetailItem2) view;
				} else {
					item = (EventHomeDetailItem2) getLayoutInflater().inflate(R.layout.event_home_view_detail_item2, null);
					item.init(clickListener, EventHoneActivity.this);
				}
				// The row reads its own four posts from details2 using the position.
				item.initData(details2, position, isStopDetail2);
				return item;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return new View(getParent());
		}
	}
	
	/**
	 * If the album is showing, a click on changeBtn switches back first; the flow list is then
	 * reloaded so a new post appears.
	 */
	public void refleshDetailAfterNewPost(){
		if(isChanged){
			changeBtn.performClick();
		}
		apiDetail1 = new APIHandler();
		apiDetail1.apiExecute(API_EVENT_ONE_LIST1);
	}
	
	/**
	 * Sent with every flow and album request. It is changed only by the three filter-menu buttons.
	 */
	private byte filter = 0;// 0：最新 1：同行 2：热门
	/**
	 * Stays -1 until showEventDetail opens an event.
	 */
	private int eventID = -1;
	private String eventNameTmp = "";
	private EventPromotion promotion = null;
	/**
	 * Toggles the filter menu. When opening it, the menu gets bottom padding of 20% of the filter
	 * button's height (for example 50 px gives 10), and the current filter's button is
	 * highlighted.
	 */
	private void filter(){
		try {
			if(filterView.getVisibility() == View.VISIBLE){
				filterView.setVisibility(View.GONE);
			}else{
				filterView.setVisibility(View.VISIBLE);
				int h = filterBtn.getHeight();
				// The height is read after the menu is made visible; a button that has not been
				// laid out yet reports 0.
				filterView.setPadding(0, 0, 0, (int)(h*0.2));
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
				default:
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
}
