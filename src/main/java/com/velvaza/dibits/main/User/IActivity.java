/*
 * Shows one user's profile page. The header holds name, friend and follower counts, avatar,
 * background and a follow or "more" button, and below it the feed area holds a strip of "have"
 * posts, a strip of "want" posts and a few recent posts. onCreate picks the user, blanks the
 * header and starts two APIHandler AsyncTasks; their onPostExecute fills the header through
 * initHeader and rebuilds the feed through initFeedData on the UI thread, and the shared apiCount
 * hides the progress bar once both have returned. The instance opened as the bar tab is kept in
 * the static iActivity so other screens can post reload messages to its handler. onPause and
 * onResume post delayed messages that drop and reload bitmaps.
 */
package com.velvaza.dibits.main.User;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.BigPhotoActivity;
import com.velvaza.dibits.main.FollowerFriendActivity;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.MoreActivity;
import com.velvaza.dibits.main.UserPhotoWallActivity;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.user.UserAPI;
import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.user.UserExhibitionHall;
import com.velvaza.dibits2.client.entity.user.UserHomeHead;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import dalvik.system.VMRuntime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.UserScrollView;

/**
 * Every reload, image drop and follow change goes through the handler or an APIHandler, so view
 * updates always happen on the main thread.
 */
public class IActivity extends WoulaActivity {
	
	/**
	 * Request codes given to APIHandler.apiExecute. doInBackground and onPostExecute both switch
	 * on them, and codes 2 and 3 are the two loads counted by apiCount.
	 */
	public static final int API_I_HOME_NEWS_FEED = 2;
	
	public static final int API_I_HOME_HOME_HEAD = 3;
	
	public static final int API_I_HOME_DELETE_FOLLOW = 4;
	
	public static final int API_I_HOME_ADD_FOLLOW = 5;
	
	public static final String LogTag = "woula.IActivity";
	
	/**
	 * Intent extra key for the profile's user id. It reads as -1 when absent, which makes onCreate
	 * finish the screen unless the IsIBar extra is true.
	 */
	public static final String UserID = "userID";
	
	public static final String IsIBar = "isIBar";
	
	/**
	 * Set only by the instance created with IsIBar true and cleared only in that instance's
	 * onDestroy. The static notifiers and follow results from other profile screens post to this
	 * instance's handler.
	 */
	public static IActivity iActivity = null;
	
	/**
	 * Written on a background thread by the NEWS_FEED request and read on the main thread by
	 * initFeedData and by clicks on strip items. It keeps its previous value when the request
	 * throws.
	 */
	private UserExhibitionHall exhibitionHall;
	
	/**
	 * Negative ids so they cannot clash with the strip item id or the layout ids handled by the
	 * same click listener. Only the show-all-posts button is given one of them here.
	 */
	public static final int ID_USER_SHOW_ALL_POST = -1;
	
	public static final int ID_USER_SHOW_ALL_LIKE = -2;
	
	private TextView userprofile_head_username;
	
	private TextView userprofile_head_follower;
	
	private TextView userprofile_head_fans;
	
	private SmartImageView userprofile_head_bg;
	
	private SmartImageView userprofile_head_usericon;
	
	private View userprofile_head_follow_button;
	
	private View backBtn;
	
	private TextView i_home_morehave_count;
	
	private TextView i_home_morewant_count;
	
	private View i_home_have;
	
	private View i_home_want;
	
	private LinearLayout feedView; 
	
	private UserHomeHead headData;
	
	/**
	 * Holds at most the three posts asked for in doInBackground, already passed through
	 * PostBugItem.format.
	 */
	private ArrayList<PostWithReply> userFeedData;
	
	/**
	 * Stays -1 until onCreate reads the intent. On the bar tab it is replaced by the current
	 * user's id.
	 */
	private int userID = -1;
	
	private boolean isIBar = false;
	
	/**
	 * Recreated on every initFeedData, and left null when its list is empty, so showAll and
	 * hideAll check for null.
	 */
	private UserScrollView haveUserScroll;
	
	private UserScrollView wantUserScroll;
	
	//guards against overlapping reloads of the header and the feed
	private boolean isInitingFans = false;
	
	private boolean isInitingPost = false;
	
	/**
	 * One listener is shared by the header views, the strip items and the show-all-posts button,
	 * and it dispatches by view id. Any Throwable is printed and swallowed, including one from
	 * headData still being null because the header request has not returned or failed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			try {
				switch(v.getId()) {
				//item of a have / want UserScrollView
				case UserScrollView.ID_FOR_ITEM:
					// The tag comes from UserScrollView. type 0 marks the have strip and 1 the
					// want strip, matching the first argument passed to initUserScrollView, and
					// index is the item's position in that list.
					UserScrollView.ItemType item2 = (UserScrollView.ItemType) v.getTag();
					//release soft-referenced bitmaps before opening the big photo view
					VMRuntime.getRuntime().gcSoftReferences();
					
					if(item2.type == 0) {
						// BigPhotoActivity reads the overview list from this static field, not
						// from the intent, so a fresh copy is made before each launch. allCount
						// adds own and re- counts; for example 4 haves and 2 re-haves give 6.
						BigPhotoActivity.tmpPostOverviews = new ArrayList<PostOverview>();
						BigPhotoActivity.tmpPostOverviews.addAll(exhibitionHall.getHaveOverview());
						PostOverview vo = exhibitionHall.getHaveOverview().get(item2.index);
						Intent intent = new Intent(IActivity.this, BigPhotoActivity.class);
						intent.putExtra("userID", userID);
						intent.putExtra("thingID", vo.getThingID());
						intent.putExtra("index", item2.index);
						intent.putExtra("allCount", exhibitionHall.getHaveCount() + exhibitionHall.getReHaveCount());
						intent.putExtra("type_big_photo", "type_big_photo_user");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
					else {
						BigPhotoActivity.tmpPostOverviews = new ArrayList<PostOverview>();
						BigPhotoActivity.tmpPostOverviews.addAll(exhibitionHall.getWantOverview());
						PostOverview vo = exhibitionHall.getWantOverview().get(item2.index);
						Intent intent = new Intent(IActivity.this, BigPhotoActivity.class);
						intent.putExtra("userID", userID);
						intent.putExtra("thingID", vo.getThingID());
						intent.putExtra("index", item2.index);
						intent.putExtra("allCount", exhibitionHall.getWantCount() + exhibitionHall.getReWantCount());
						intent.putExtra("type_big_photo", "type_big_photo_user");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
					break;
				case R.id.userprofile_head_follow_button:
					// On the bar tab this button carries the "more" drawable set in initHeader, so
					// it opens MoreActivity instead of changing the follow state.
					if(isIBar) {
						Intent intent = new Intent(IActivity.this, MoreActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						return;
					}
					if(ToSeeHandler.isToSeeAndHandler(IActivity.this))
						return;
					// Picks the request from the follow flag in headData. onPostExecute flips that
					// flag locally after the call, so a second tap toggles back.
					if(headData.getFollowing()) {
						apiFollow = new APIHandler();
						apiFollow.apiExecute(API_I_HOME_DELETE_FOLLOW);
					}
					else {
						apiFollow = new APIHandler();
						apiFollow.apiExecute(API_I_HOME_ADD_FOLLOW);
					}
					break;
				// Opens the friend and follower lists of the shown user, whose views initHeader2
				// keeps disabled until the header has loaded.
				case R.id.i_home_follower_fans_bg:
					Intent intent = new Intent(IActivity.this, FollowerFriendActivity.class);
					intent.putExtra(UserID, userID);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case R.id.userprofile_head_username:
				case R.id.userprofile_head_usericon:
					Intent intent1 = new Intent(IActivity.this, UserDetailActivity.class);
					intent1.putExtra(UserID, userID);
					intent1.putExtra("edit", false);
					startActivity(intent1);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				// The count labels sit on top of the strips and open the full have or want photo
				// wall for the user id and name from headData.
				case R.id.i_home_morehave_count:
					Intent intent2 = new Intent(IActivity.this, UserPhotoWallActivity.class);
					intent2.putExtra("type_photo_wall", "/have-photowall");
					intent2.putExtra("UserID", headData.getUserID());
					intent2.putExtra("UserName", headData.getUserName());
					startActivity(intent2);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case R.id.i_home_morewant_count:
					Intent intent3 = new Intent(IActivity.this, UserPhotoWallActivity.class);
					intent3.putExtra("type_photo_wall", "/want-photowall");
					intent3.putExtra("UserID", headData.getUserID());
					intent3.putExtra("UserName", headData.getUserName());
					startActivity(intent3);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				// Only reached from the button that initFeedData adds when the feed holds at least
				// three posts.
				case ID_USER_SHOW_ALL_POST:
					MobclickAgent.onEvent(IActivity.this, "User", "show_user_all_post");
					Intent intent4 = new Intent(IActivity.this, UserAllPostActivity.class);
					intent4.putExtra("UserID", userID);
					intent4.putExtra("UserName", headData.getUserName());
					intent4.putExtra("PhotoURL", headData.getPhotoURL());
					intent4.putExtra("FriendsCount", headData.getFriendsCount());
					intent4.putExtra("FFollowersCount", headData.getFollowersCount());
					startActivity(intent4);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case ID_USER_SHOW_ALL_LIKE:
					Intent intent5 = new Intent(IActivity.this, UserAllLikeActivity.class);
					intent5.putExtra("UserID", userID);
					intent5.putExtra("UserName", headData.getUserName());
					intent5.putExtra("PhotoURL", headData.getPhotoURL());
					intent5.putExtra("FriendsCount", headData.getFriendsCount());
					intent5.putExtra("FFollowersCount", headData.getFollowersCount());
					startActivity(intent5);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				default:
					return;
				}
			}
			catch(Throwable err) {
				err.printStackTrace();
			}
		}
	};
	
	private static final int NOTIFI_INIT_POST = 1;
	
	private static final int NOTIFI_INIT_FANS = 3;
	
	/**
	 * Entry points for other screens. They do nothing when no bar instance is alive, and otherwise
	 * make it reload both the posts and the header.
	 */
	public static void notifiAll() {
		notifi_init_post();
		notifi_init_fans();
	}
	
	public static void notifi_init_post() {
		if(iActivity != null) {
			iActivity.handler.sendEmptyMessageAtTime(NOTIFI_INIT_POST, 500);
		}
	}
	
	public static void notifi_init_like() {}
	
	public static void notifi_init_fans() {
		if(iActivity != null) {
			iActivity.handler.sendEmptyMessageAtTime(NOTIFI_INIT_FANS, 500);
		}
	}
	
	/**
	 * Messages are handled on the main thread, so each branch may touch views. PostBugItem rows
	 * are given this handler through setPostBugItem.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case NOTIFI_INIT_POST:
				initPost();
				break;
			case NOTIFI_INIT_FANS:
				initFans();
				break;
			//reload the news feed
			case 1111:
				// Only one request runs here, so apiCount starts at 1 and its single return brings
				// it to 2, which hides the progress bar shown in onPreExecute.
				apiCount = 1;
				apiFeeder = new APIHandler();
				apiFeeder.apiExecute(API_I_HOME_NEWS_FEED);
				break;
			//sent from onPause
			case ALL_HIDE:
				hideAll();
				break;
			//sent from onResume
			case ALL_SHOW:
				showAll();
				break;
				
			}
		}
	};
	
	private int haveShow = View.GONE;
	
	private int wantShow = View.GONE;
	
	private APIHandler apiFeeder;
	
	private APIHandler apiFollow;
	
	//me只执行一次（第一次 resume）
	private boolean isFirstResume = true;
	
	@Override
	protected void onDestroy() {
		// Only the bar instance ever sets the static reference, so only it clears it. Other
		// profile screens leave the bar instance reachable.
		if(isIBar)
			iActivity = null;
		super.onDestroy();
	}
	
	private APIHandler apiHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.i_home_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//TODO me 进入页面 的统计
		MobclickAgent.onEvent(this, "MT_Me", "enterPage");
	    
		
		try {
			userID = getIntent().getIntExtra(UserID, -1);
			isIBar = getIntent().getBooleanExtra(IsIBar, false);
			if(isIBar) {
				iActivity = this;
				
				// The bar tab always shows the signed-in user and ignores any id passed in the
				// intent.
				userID = UserAgent.getCurrentUser().getID();
				try {
					// Lifts the scroll area above MainActivity's bottom bar when its height is
					// known. The cast expects a RelativeLayout parent, and any failure is only
					// printed so the page still loads.
					if(MainActivity.bar_height > 10) {//to setMargin bottom
						View i_scroll = findViewById(R.id.i_scroll);
						LayoutParams params = (LayoutParams) i_scroll.getLayoutParams();
						params.bottomMargin = MainActivity.bar_height;
						i_scroll.setLayoutParams(params);
					}
				}
				catch(Throwable err) {
					err.printStackTrace();
				}
			}
			else if(userID == -1) {
				Log.e(LogTag, "用户ID有误，请确认。");
				Toast.makeText(this, "用户ID有误，请确认", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		
			
			userprofile_head_bg = (SmartImageView) findViewById(R.id.userprofile_head_bg);
			userprofile_head_fans = (TextView) findViewById(R.id.userprofile_head_fans);
			userprofile_head_follower = (TextView) findViewById(R.id.userprofile_head_follower);
			userprofile_head_username = (TextView) findViewById(R.id.userprofile_head_username);
			userprofile_head_usericon = (SmartImageView) findViewById(R.id.userprofile_head_usericon);
			
			backBtn = findViewById(R.id.backBtn);
			i_home_follower_fans_bg = findViewById(R.id.i_home_follower_fans_bg);
			userprofile_head_follow_button = findViewById(R.id.userprofile_head_follow_button);
			
			i_home_have = findViewById(R.id.i_home_have);
			i_home_want = findViewById(R.id.i_home_want);
			i_home_morehave_count = (TextView) findViewById(R.id.i_home_morehave_count);
			i_home_morewant_count = (TextView) findViewById(R.id.i_home_morewant_count);
			feedView = (LinearLayout) findViewById(R.id.feedView);
			
			userprofile_head_follow_button.setOnClickListener(clickListener);
			userprofile_head_username.setOnClickListener(clickListener);
			userprofile_head_usericon.setOnClickListener(clickListener);
			
			i_home_follower_fans_bg.setOnClickListener(clickListener);
			
			i_home_morehave_count.setOnClickListener(clickListener);
			i_home_morewant_count.setOnClickListener(clickListener);
			
			// These labels stay hidden until initFeedData finds items for their strip.
			i_home_morehave_count.setVisibility(View.GONE);
			i_home_morewant_count.setVisibility(View.GONE);
			i_home_have.setVisibility(View.GONE);
			i_home_want.setVisibility(View.GONE);
			
			// Blanks and disables the header first. initHeader enables it again once headData has
			// arrived.
			initHeader2();
			
			// Both requests run at the same time while apiCount is 0; the first return makes it 1
			// and the second makes it 2, which hides the progress bar.
			apiHeader = new APIHandler();
			apiHeader.apiExecute(API_I_HOME_HOME_HEAD);
			
			apiFeeder = new APIHandler();
			apiFeeder.apiExecute(API_I_HOME_NEWS_FEED);
		}
		catch(Throwable err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Reloads only the header. It is refused while either reload is still running, and any earlier
	 * header task is cancelled so a stale result cannot overwrite the new one.
	 */
	private void initFans() {
		if(isInitingFans || isInitingPost)
			return;
		
		apiCount = 1;
		isInitingFans = true;
		
		if(apiHeader != null) {
			apiHeader.cancel(true);
			apiHeader = null;
		}
		apiHeader = new APIHandler();
		apiHeader.apiExecute(API_I_HOME_HOME_HEAD);
	}
	
	/**
	 * Same pattern as initFans but for the strips and posts; the isInitingPost flag is cleared in
	 * onPostExecute of the feed request.
	 */
	private void initPost() {
		if(isInitingFans || isInitingPost)
			return;
		
		apiCount = 1;
		isInitingPost = true;
		
		if(apiFeeder != null) {
			apiFeeder.cancel(true);
			apiFeeder = null;
		}
		apiFeeder = new APIHandler();
		apiFeeder.apiExecute(API_I_HOME_NEWS_FEED);
	}
	
	/**
	 * Public and taking a View so it can serve as a layout onClick handler. Cancelling both tasks
	 * keeps their onPostExecute from running against the finishing activity.
	 */
	public void back(View view) {
		if(apiHeader != null) {
			apiHeader.cancel(true);
			apiHeader = null;
		}
		if(apiFeeder != null) {
			apiFeeder.cancel(true);
			apiFeeder = null;
		}
		finish();
	}
	
	private View i_home_follower_fans_bg;
	 
	/**
	 * When headData is null the early return also skips the setEnabled calls at the end, so after
	 * a failed load the header stays blank and disabled. After a caught exception the views are
	 * still enabled.
	 */
	private void initHeader() {
		try {
			if(headData == null)
				return;
			userprofile_head_username.setText(headData.getUserName());
			
			//setText(String var)里的参数必须。
			userprofile_head_follower.setText(headData.getFriendsCount().toString());
			userprofile_head_fans.setText(headData.getFollowersCount().toString());
			
			if(isIBar) {
				userprofile_head_follow_button.setBackgroundResource(R.drawable.user_more_btn);
				userprofile_head_follow_button.setVisibility(View.VISIBLE);
			}
			else {
				
				// For another user it shows the cancel drawable if already followed, and otherwise
				// picks a drawable by gender. 0 gives "followher", 1 gives "followhim", and any
				// other value, or a null gender that throws and leaves gg at -1, gives "followta".
				if(userID != UserAgent.getCurrentUser().getID() && headData.getFollowing())
					userprofile_head_follow_button.setBackgroundResource(R.drawable.follow_cancel);
				else {
					//follow button picked by the user's gender
					int gg = -1;
					try{gg = headData.getUserGender().byteValue();}catch(Throwable err){}
					if(gg == 0) {
						userprofile_head_follow_button.setBackgroundResource(R.drawable.new_btn_userprofile_head_followher);
					} else if(1 == gg) {
						userprofile_head_follow_button.setBackgroundResource(R.drawable.new_btn_userprofile_head_followhim);
					} else 
						userprofile_head_follow_button.setBackgroundResource(R.drawable.new_btn_userprofile_head_followta);
				}
				// Also hides the button when a normal profile screen is opened for the signed-in
				// user.
				if(userID == UserAgent.getCurrentUser().getID())
					userprofile_head_follow_button.setVisibility(View.GONE);
				else 
					userprofile_head_follow_button.setVisibility(View.VISIBLE);
			}
			
			// When screen_to_add_px is 0 the avatar gets a fixed 162 by 156 pixel size.
			if(PostBugItem.screen_to_add_px == 0) {
				LayoutParams params = (LayoutParams) userprofile_head_usericon.getLayoutParams();
				params.height = 156;
				params.width = 162;
				userprofile_head_usericon.setLayoutParams(params);
			}
			
			userprofile_head_usericon.setImageUrl(headData.getPhotoURL(), R.drawable.user_avatar_normal);
			userprofile_head_bg.setImageUrl(headData.getBgPhotoURL());
		}
		catch(Throwable err) {
			err.printStackTrace();
		}
		
		userprofile_head_usericon.setEnabled(true);
		userprofile_head_follow_button.setEnabled(true);
		userprofile_head_username.setEnabled(true);
		i_home_follower_fans_bg.setEnabled(true);
	}
	
	/**
	 * Runs once from onCreate before any data arrives. Hiding the back button on the bar tab
	 * leaves only the bottom bar for navigation.
	 */
	private void initHeader2() {
		try {
			if(isIBar) 
				backBtn.setVisibility(View.GONE);
			
			userprofile_head_username.setShadowLayer(3, 1, 3, Color.BLACK);
			userprofile_head_follower.setShadowLayer(1, 1, 2, Color.BLACK);
			userprofile_head_fans.setShadowLayer(1, 1, 2, Color.BLACK);
			
			userprofile_head_username.setText("");
			userprofile_head_follower.setText("");
			userprofile_head_fans.setText("");
			userprofile_head_follow_button.setVisibility(View.GONE);
			userprofile_head_bg.setShowAnimation(true);
			
			userprofile_head_usericon.setEnabled(false);
			userprofile_head_follow_button.setEnabled(false);
			userprofile_head_username.setEnabled(false);
			i_home_follower_fans_bg.setEnabled(false);
		}
		catch(Throwable err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the whole feed area on every call: both strips, then one PostBugItem per post, then
	 * the show-all button. Strip sizes follow the screen width. At w=480, maxwidth is 296,
	 * minwidth 184, maxheight 184 and minheight 114; at w=720 they are 444, 276, 276 and 171.
	 */
	private void initFeedData() {
		try {
			haveUserScroll = null;
			wantUserScroll = null;
			feedView.removeAllViews();
			try {
				//设置 have want 滚动部分
				if(exhibitionHall != null) {
				
					List<PostOverview> haveOverview = exhibitionHall.getHaveOverview();
					List<PostOverview> wantOverview = exhibitionHall.getWantOverview();
					int w = getWindowManager().getDefaultDisplay().getWidth();
					int maxwidth = (int) (w * 296d / 480);
					int minwidth = w - maxwidth;
					
					//1 : 0.622
					double dy = 184 / 296d;
					int maxheight = (int) (maxwidth * dy);
					int minheight = (int) (minwidth * dy);
					
					if(haveOverview != null && haveOverview.size() > 0) {
						if(haveUserScroll == null) {
							haveUserScroll = new UserScrollView(IActivity.this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxheight);
							params.topMargin = 6;
							feedView.addView(haveUserScroll, params);
						}
						haveUserScroll.initUserScrollView(0, haveOverview, this.clickListener, maxwidth, maxheight, minwidth, minheight);
						
						haveUserScroll.showAll();
						
						LayoutParams params = (LayoutParams) i_home_morehave_count.getLayoutParams();
						// Places the count label 47 pixels above the bottom of the first strip;
						// for example, 184 - 39 - 8 gives 137.
						params.topMargin = maxheight - 39 - 8;
						i_home_morehave_count.setLayoutParams(params);
						
						LayoutParams params1 = (LayoutParams) i_home_have.getLayoutParams();
						params1.topMargin = 14 + 2;
						i_home_have.setLayoutParams(params1);
						
						// A null count counts as 0; for example, a null re-have count and 5 haves
						// show "5".
						int count =  exhibitionHall.getReHaveCount() != null ? exhibitionHall.getReHaveCount() : 0;
						count += exhibitionHall.getHaveCount() != null ? exhibitionHall.getHaveCount() : 0;
						i_home_morehave_count.setText(count + "");
						
						// The labels are made visible only while the feed area is visible, so they
						// do not appear over a hidden feed.
						if(feedView.getVisibility() == View.VISIBLE) {
							i_home_morehave_count.setVisibility(View.VISIBLE);
							i_home_have.setVisibility(View.VISIBLE);
						}
						
						haveShow = View.VISIBLE;
					}
					else {
						haveShow = View.GONE;
						i_home_morehave_count.setVisibility(View.GONE);
						i_home_have.setVisibility(View.GONE);
					}
					
					if(wantOverview != null && wantOverview.size() > 0) {
						
						if(wantUserScroll == null) {
							wantUserScroll = new UserScrollView(IActivity.this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxheight);
							params.topMargin = 2;
							params.bottomMargin = 3;
							feedView.addView(wantUserScroll, params);
						}
						wantUserScroll.initUserScrollView(1, wantOverview, this.clickListener, maxwidth, maxheight, minwidth, minheight);
						
						wantUserScroll.showAll();
						
						// When the have strip is shown, the want strip is the second row and its
						// labels move down one strip height. With maxheight 184 that gives 321 and
						// 204; otherwise they use the first-row offsets, 137 and 16.
						if(i_home_have.getVisibility() == View.VISIBLE) {
							LayoutParams params = (LayoutParams) i_home_morewant_count.getLayoutParams();
							params.topMargin = 2 * maxheight - 39 - 8;
							i_home_morewant_count.setLayoutParams(params);
							
							LayoutParams params1 = (LayoutParams) i_home_want.getLayoutParams();
							params1.topMargin = maxheight + 14 + 6;
							i_home_want.setLayoutParams(params1);
						}
						else {
							LayoutParams params = (LayoutParams) i_home_morewant_count.getLayoutParams();
							params.topMargin = maxheight - 39 - 8;
							i_home_morewant_count.setLayoutParams(params);
							
							LayoutParams params1 = (LayoutParams) i_home_want.getLayoutParams();
							params1.topMargin = 14 + 2;
							i_home_want.setLayoutParams(params1);
						}
						
						int count =  exhibitionHall.getReWantCount() != null ? exhibitionHall.getReWantCount() : 0;
						count += exhibitionHall.getWantCount() != null ? exhibitionHall.getWantCount() : 0;
						i_home_morewant_count.setText(count + "");
						
						if(feedView.getVisibility() == View.VISIBLE) {
							i_home_morewant_count.setVisibility(View.VISIBLE);
							i_home_want.setVisibility(View.VISIBLE);
						}
						
						wantShow = View.VISIBLE;
					}
					else {
						wantShow = View.GONE;
						i_home_morewant_count.setVisibility(View.GONE);
						i_home_want.setVisibility(View.GONE);
					}
					
				}
			}
			catch(Throwable err) {
				err.printStackTrace();
			}
			
			// Each post is inflated and bound on its own, so one failing item is skipped and the
			// rest still show.
			if(userFeedData != null) {
				for(PostWithReply p : userFeedData) {
					try {
						PostBugItem item = (PostBugItem) getLayoutInflater().inflate(R.layout.post_bug_view_item, null);
						item.setPostBugItem(this, handler);
						item.setFromWo(true);
						item.initData(p, 0, true);
						feedView.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
					catch(Throwable err) {
						err.printStackTrace();
					}
				}
				
				Log.e("woula", "userFeedData: " + userFeedData.size());
				
				// The request asks for three posts, so the button appears only when a full page
				// came back, which suggests more exist.
				if(userFeedData.size() >= 3) {
					
					Button toShowUserAllPostBtn = new Button(this);
					toShowUserAllPostBtn.setId(ID_USER_SHOW_ALL_POST);
					toShowUserAllPostBtn.setOnClickListener(clickListener);
					
					toShowUserAllPostBtn.setBackgroundResource(R.drawable.user_show_all_post);
					toShowUserAllPostBtn.setText("查看所有分享");
					toShowUserAllPostBtn.setTextColor(Color.parseColor("#88817A"));
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					
					params.setMargins(48, 6, 48, 12);
					
					feedView.addView(toShowUserAllPostBtn, params);
				}
			}
		}
		catch(Throwable err) {
			err.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!isFirstResume)
			handler.sendEmptyMessageDelayed(ALL_SHOW, ALL_SHOW_HIDE_DELAYMILLIS);
		isFirstResume = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Bitmaps are dropped shortly after the page leaves the screen and reloaded by ALL_SHOW on
		// a later resume.
		handler.sendEmptyMessageDelayed(ALL_HIDE, ALL_SHOW_HIDE_DELAYMILLIS);
	}
	
	/**
	 * Reloads the header images from the URLs in headData and rebuilds the images of each post and
	 * strip, but only while the feed area is visible. A null headData throws before the feed part
	 * and is only printed.
	 */
	public void showAll() {
		Log.e("woula", "-------- I showAll 1 gc --------");
		System.gc();
		
		try {
		
			userprofile_head_usericon.setImageUrl(headData.getPhotoURL(), R.drawable.user_avatar_normal);
			userprofile_head_bg.setImageUrl(headData.getBgPhotoURL());
			
			if(feedView.getVisibility() == View.VISIBLE) {
				
				int cc = feedView.getChildCount();
				for(int i =0; i<cc; i++) {
					if(PostBugItem.class.isInstance(feedView.getChildAt(i))) {
						PostBugItem item = (PostBugItem) feedView.getChildAt(i);
						item.showAll();
					}
				}
				
				if(haveUserScroll != null) {
					haveUserScroll.showAll();
				}
				
				if(wantUserScroll != null) {
					wantUserScroll.showAll();
				}
				
			}
		}
		catch(Throwable err) {
			err.printStackTrace();
		}
		
		Log.e("woula", "-------- I showAll 2 gc --------");
		System.gc();
	}
	
	/**
	 * Releases the header bitmaps and asks every post row and strip to drop its images; showAll
	 * brings them back.
	 */
	public void hideAll() {
		Log.e("woula", "-------- I hideAll 1 gc --------");
		try {
			userprofile_head_usericon.setImageBitmap(null);
			userprofile_head_bg.setImageBitmap(null);
			
			if(feedView.getVisibility() == View.VISIBLE) {
				
				int cc = feedView.getChildCount();
				for(int i =0; i< cc ;i++) {
					if(PostBugItem.class.isInstance(feedView.getChildAt(i))) {
						PostBugItem item = (PostBugItem) feedView.getChildAt(i);
						item.hideAll();
					}
				}
				
				if(haveUserScroll != null)
					haveUserScroll.hideAll();
				if(wantUserScroll != null)
					wantUserScroll.hideAll();
				
			}
		}
		catch(Throwable err) {
			err.printStackTrace();
		}
		
		Log.e("woula", "-------- I hideAll 2 gc --------");
		System.gc();
	}
	
	/**
	 * Each instance can execute only once, because AsyncTask forbids reuse, so every request
	 * creates a new handler. doInBackground writes results into the activity's fields, and
	 * onPostExecute reads them on the main thread.
	 */
	private class APIHandler extends AsyncTask<Integer, Void, Integer> {
		
		private int maxResult = 15;
		
		private int curAPI;
		
		/**
		 * Records the request code before starting, and passes the same array to execute so
		 * doInBackground can read the code from params[0].
		 */
		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
			if(params == null) {
				Log.e(LogTag, "api params are not right.");
				return null;
			}
			curAPI = params[0];
			AsyncTask<Integer, Void, Integer> asyncTask = super.execute(params);
			
			return asyncTask;
		}

		@Override
		protected void onPreExecute() {
			
			try {
			}
			catch(Throwable err) {
				err.printStackTrace();
			}
			
			// Runs on the main thread before every request, including follow changes.
			showProgressBar();
		}
		
		/**
		 * Each branch catches its own errors and still returns the code, so onPostExecute always
		 * runs the matching UI step with whatever the fields hold: old values, or null if never
		 * loaded. In the feed case the two calls are independent, so a failed exhibition hall does
		 * not stop the posts.
		 */
		protected Integer doInBackground(Integer... params) {
			if(params == null) {
				Log.e(LogTag, "api params are not right.");
				return Integer.MIN_VALUE;
			}
			int api = params[0];
			switch(api) {
			case API_I_HOME_NEWS_FEED:
				try {
					exhibitionHall = UserAPI.getUserExhibitionHall(userID);
				}
				catch(Throwable err) {
					try{err.printStackTrace();}catch(Throwable err2) {}
				}
				try {
					// The arguments are the shown user, the viewer, no start time, and a limit of
					// three posts. Formatting runs here, off the main thread, before the rows are
					// built.
					userFeedData = UserPostsApi.getUserNewsfeed(userID, UserAgent.getCurrentUser().getID(), (Timestamp)null, 3);
					if(userFeedData != null)
						PostBugItem.format(IActivity.this, userFeedData);
				}
				catch(Throwable err) {
					err.printStackTrace();
				}
				break;
			case API_I_HOME_HOME_HEAD:
				try {
					headData = UserAPI.getUserHomeHead(userID, UserAgent.getCurrentUser().getID());
				}
				catch(Throwable err) {
					err.printStackTrace();
				}
				break;
			case API_I_HOME_DELETE_FOLLOW:
				try {
					// The follow calls are sent only for a positive user id and carry the
					// signed-in user's id, email and password.
					if(userID > 0)
						UserRelationApi.deleteFriend(userID, UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
				}
				catch(Throwable err) {
					err.printStackTrace();
				}
				break;
			case API_I_HOME_ADD_FOLLOW:
				try {
					if(userID > 0)
						UserRelationApi.addFriend(userID, UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
				}
				catch(Throwable err) {
					err.printStackTrace();
				}
				break;
			}
			return api;
		}
		
		@Override
		protected void onPostExecute(Integer api) {
			try {
				// Clearing the isIniting flags after the view update lets the next initFans or
				// initPost call through.
				switch(api) {
				case API_I_HOME_NEWS_FEED:
					apiCount++;
					initFeedData();
					//me 允许写数据了
					isInitingPost = false;
					break;
				case API_I_HOME_HOME_HEAD:
					apiCount++;
					initHeader();
					//me 允许写数据了
					isInitingFans = false;
					break;
				case API_I_HOME_DELETE_FOLLOW:
					// Updates the local flag and drawable at once, then after 500 ms reloads this
					// header and, from a normal profile, the bar instance's header so both show
					// the new counts.
					headData.setFollowing(false);
					userprofile_head_follow_button.setBackgroundResource(R.drawable.new_btn_userprofile_head_followhim);
					if(iActivity != null && !isIBar)
						iActivity.handler.sendEmptyMessageDelayed(NOTIFI_INIT_FANS, 500);
					handler.sendEmptyMessageDelayed(NOTIFI_INIT_FANS, 500);
					break;
				case API_I_HOME_ADD_FOLLOW:
					headData.setFollowing(true);
					userprofile_head_follow_button.setBackgroundResource(R.drawable.follow_cancel);
					if(iActivity != null && !isIBar)
						iActivity.handler.sendEmptyMessageDelayed(NOTIFI_INIT_FANS, 500);
					handler.sendEmptyMessageDelayed(NOTIFI_INIT_FANS, 500);
					break;
				}
			}
			catch(Throwable err) {
				err.printStackTrace();
			}
			
			// Only the two load requests count toward hiding the progress bar; reaching 2 hides it
			// and resets the count for the next load.
			switch(api) {
			case API_I_HOME_NEWS_FEED:
			case API_I_HOME_HOME_HEAD:
				if(apiCount == 2) {
					hideProgressBar();
					apiCount = 0;
				}
				break;
			}
		}
	}
	
	/**
	 * Counts finished load requests. onCreate starts it at 0 for two requests, while single
	 * reloads start it at 1.
	 */
	private int apiCount = 0;
	
	/**
	 * The same progress bar view is shown by every request and hidden only from onPostExecute.
	 */
	public void showProgressBar() {
		findViewById(R.id.apiProgressBar).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar() {
		findViewById(R.id.apiProgressBar).setVisibility(View.GONE);
	}

}
