/*
 * Shows one thing's home page as a single ListView. Row 0 is a horizontal strip of photo
 * thumbnails, then an optional tag row, a have/want counter row, paged posts and a load-more row.
 * APIHandler fetches the home page and up to 20 posts (or the next 20) in the background, then on
 * the UI thread writes thingHomePage and thingPostList. ThingListAdapter reads those two fields to
 * decide how many rows there are and what each row is. The have/want buttons open the
 * ToHaveWantView overlay, which picks an existing photo or a camera shot and publishes through
 * APIPostHandler. Publishing, an OK result from a child activity, or handler message 1111 reloads
 * the home page, and onPause/onResume release and reload photo images through the handler.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.ToLoadMoreView.ToLoadingMore;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.CameraHomeActivity;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.thing.ThingApi;
import com.velvaza.dibits2.client.api.thing.ThingPostApi;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagHobby;
import com.velvaza.dibits2.client.entity.thing.ThingHomePage;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import dalvik.system.VMRuntime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThingActivity extends WoulaActivity {
	
	/**
	 * Tag for every Log call in this class except showAll/hideAll, which log under "woula".
	 */
	public static final String LogTag = "woula.thing";
	/**
	 * Intent extra key read in onCreate; a missing extra yields -1, which makes the activity
	 * finish at once.
	 */
	public static final String ThingID = "thingID";
	
	/**
	 * Although named URLs, both hold file paths returned by the camera activity: the small one is
	 * decoded for the overlay thumbnail, the big one is uploaded by APIPostHandler when the camera
	 * item is selected.
	 */
	public String post_photo_big_url = null;//this is big photo_path_url
	public String post_photo_small_url = null;
	
	/**
	 * Request codes for APIHandler.apiExecute; the same integer comes back from doInBackground and
	 * picks the branch in onPostExecute.
	 */
	public static final int API_THING_HOME_PAGE = 2;
	public static final int API_THING_MORE_POST = 3;
	
	 /**
	  * Ids given with setId to buttons built in code. They are negative, so they stay apart from
	  * the positive generated R.id values that the same switch statements also test.
	  */
	 public static final int CLICK_LISTENER_ID_TO_POST = -1;
	 public static final int CLICK_LISTENER_ID_TO_HAVE = -2;
	 public static final int CLICK_LISTENER_ID_TO_WANT = -3;
	 public static final int CLICK_LISTENER_ID_TO_CAMERA  = -4;//ToHaveWantView 
	 public static final int CLICK_LISTENER_ID_TO_TAG   = -5;
	 /**
	  * Set by ThingTagView.initDataForSelected; ClickListener below has no case for it, so those
	  * taps are handled only by the listener the caller passes in.
	  */
	 public static final int CLICK_LISTENER_ID_TO_DEL_TAG   = -6;
	 public static final int CLICK_LISTENER_ID_TO_Big_PHOTO = -7;
	 
	/**
	 * requestCodes for startActivityForResult, dispatched in onActivityResult only when the result
	 * is RESULT_OK.
	 */
	public static final int TO_POST_ACTIVITY = 1;
	public static final int TO_BIG_PHOTO = 2;
	public static final int TO_POST_PHOTO = 3 ;
	
	
	
	/**
	 * Null until the first home-page load lands; while null, getCount returns 0, so no row is
	 * built before data arrives.
	 */
	private ThingHomePage  thingHomePage;
	
	private int thingID;
	
	private ListView thingHomeListView;
	
	/**
	 * One instance shared by the photo strip, tag row, have/want row and load-more row; it
	 * dispatches on the tapped view's id.
	 */
	private ClickListener clickListener;
	
	/**
	 * Pages of posts appended in order; its size sets the start of the next page request and it is
	 * cleared only when a home page loads successfully.
	 */
	private ArrayList<PostWithReply> thingPostList;
	
	/**
	 * Recomputed as a side effect of getCount and read by getView, so it relies on the list
	 * calling getCount before binding rows.
	 */
	private boolean hasTags = false;
	
	/**
	 * The most recently started load; each load replaces it, and back() cancels only this one.
	 */
	private APIHandler api;
	
	private TextView thingNameView;
	
	/**
	 * True when the last page came back with a full 20 posts, which adds the load-more row;
	 * isLoadingMore keeps a second page request from starting while one is running.
	 */
	private boolean hasMoreThingPosts;
	private boolean isLoadingMore = false;
	
	
	private ToHaveWantView toHaveWantView;
	
	private BaseAdapter madapter;
	
	/**
	 * Lets the first onResume skip the ALL_SHOW reload, because the initial load is still building
	 * the rows then.
	 */
	private boolean isFirstResume = true;
	
	/**
	 * True while the list is idle; handed to every PostBugItem.initData call so a row bound during
	 * a scroll knows the list is moving.
	 */
	private boolean isStop = true;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.thing_home_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobclickAgent.onEvent(this, "Thing", "enterPage");
		GlobalVariable.setActivity(this);
		
		// With no valid id the method returns before any view or task is set up, so nothing else
		// in the activity is initialised.
		thingID = this.getIntent().getIntExtra(ThingID, -1);
		if (thingID == -1) {
			Log.e(LogTag, "物品ID有误，请确认。");
			Toast.makeText(this, "物品ID有误，请确认", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		thingNameView 		= (TextView) findViewById(R.id.thingName);
		thingHomeListView 	= (ListView) findViewById(R.id.thingHomeList);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The adapter is attached while thingHomePage is still null, so the list shows zero rows
		// until APIHandler notifies it.
		madapter 			= new ThingListAdapter(inflater);
		thingHomeListView.setAdapter(madapter);
		
		
		thingHomeListView.setOnScrollListener(thingOnScrollListener);
		
		
		clickListener = new ClickListener();
		// The progress view's id matches no case in ClickListener, so a tap on it runs no action.
		findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
		
		// Must exist before the first task finishes, because onPostExecute clears and appends to
		// it.
		thingPostList = new ArrayList<PostWithReply>();
		
		api = new APIHandler();
		api.apiExecute(API_THING_HOME_PAGE);
	}
	
	
	
	
	/**
	 * cancel(true) interrupts the background work, and AsyncTask then skips onPostExecute, so a
	 * late result does not touch a finishing activity.
	 */
	public void back(View v) {
		api.cancel(true);
		finish();
	}
	
	/**
	 * An AsyncTask instance can execute only once, so every load creates a new APIHandler. The
	 * result fields are written in doInBackground and read in onPostExecute, and AsyncTask makes
	 * these writes visible on the UI thread.
	 */
	private class APIHandler extends AsyncTask<Object, Void, Integer> {

		/**
		 * Set by apiExecute before execute; onPreExecute gets no parameters, so it reads this to
		 * know which request is starting.
		 */
		private int curAPI;
		
		private ThingHomePage newHomePage;
		/**
		 * Becomes true only after getHomePage returns without throwing; if it stays false,
		 * onPostExecute keeps the old page and the old post list.
		 */
		private boolean homeLoaded = false;
		private ArrayList<PostWithReply> newPosts;
		
		@Override
		protected Integer doInBackground(Object... params) {
			
			// Same check as apiExecute; Integer.MIN_VALUE matches no case in onPostExecute, which
			// then only hides the progress view and notifies the adapter.
			if (params == null || params.length == 0 || !Integer.class.isInstance(params[0])) {
				Log.e(LogTag, "api params are not right.");
				return Integer.MIN_VALUE;
			}
			
			int api = (Integer)params[0];
			try {
				
				ArrayList<PostWithReply> tmp;
				switch (api) {
				case API_THING_HOME_PAGE:
					
					newHomePage = ThingApi.getHomePage(thingID);
					homeLoaded = true;
					
					// The third argument is a 1-based start position and the fourth a page size,
					// so the first load asks for posts 1 to 20.
					tmp = ThingPostApi.getRecentPosts(thingID, UserAgent.getCurrentUser().getID(), 1, 20);
					if (tmp != null) {
						// The posts are formatted here on the background thread, before they reach
						// the list.
						PostBugItem.format(ThingActivity.this,tmp);
					}
					newPosts = tmp;
					
					break;
					
				case API_THING_MORE_POST:
					
					// The next page starts after what is held: with 20 posts loaded this asks for
					// 20 posts starting at 21.
					tmp = ThingPostApi.getRecentPosts(thingID, UserAgent.getCurrentUser().getID() , thingPostList.size() + 1, 20);
					if (tmp != null) {
						PostBugItem.format(ThingActivity.this,tmp);
					}
					newPosts = tmp;
					
					break;
				}
			} catch (Throwable e) {
				Log.e(LogTag, "APIHandler ----------error---------");
				e.printStackTrace();
			}
			return api;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			try {
				// Hidden first, so the full-screen progress view also goes away when a later step
				// throws.
				apiProgressBar.hideProgressBar();
				
				switch(result) {
			    case API_THING_HOME_PAGE:
			    	// Clearing is tied to a successful page load, so a failed reload keeps the old
			    	// posts. If the page loads but the posts fail, the list ends up empty and
			    	// hasMoreThingPosts keeps its old value.
			    	if (homeLoaded) {
			    		thingHomePage = newHomePage;
			    		thingPostList.clear();
			    	}
			    	if (newPosts != null) {
			    		// A full page of 20 means more may exist; 19 or 0 ends paging and removes
			    		// the load-more row.
			    		hasMoreThingPosts = newPosts.size() >= 20;
			    		thingPostList.addAll(newPosts);
			    	}
			    	thingNameView.setText(thingHomePage.getThingName());
			    	break;
			    case API_THING_MORE_POST:
			    	if (newPosts != null) {
			    		hasMoreThingPosts = newPosts.size() >= 20;
			    		thingPostList.addAll(newPosts);
			    	}
			    	// Reset even when the fetch failed, so the next loadMore call can try again.
			    	isLoadingMore = false;
			    	break;
			    }
				
				// Needed after every change to thingPostList or thingHomePage, so getCount and
				// hasTags are recomputed.
				madapter.notifyDataSetChanged();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}

		@Override
		protected void onPreExecute() {
			try {
				// Paging skips the full-screen progress view; the load-more row gets isLoadingMore
				// from getView instead.
				switch (curAPI) {
				case API_THING_MORE_POST:
					break;
				default:
					apiProgressBar.showProgressBar();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 判断参数正确，执行api
		 */
		private AsyncTask<Object, Void, Integer> apiExecute(Object... params) {
			// On bad parameters it returns null and starts nothing; otherwise curAPI is stored
			// before execute, because execute calls onPreExecute synchronously.
			if (params == null || params.length == 0 || !Integer.class.isInstance(params[0])) {
				Log.e(LogTag, "api params are not right.");
				return null;
			}
			
			curAPI = (Integer)params[0];
			
			return super.execute(params);
		}
	}
	
	/**
	 * Looks the view up on each call, so it needs the content view set in onCreate.
	 */
	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar() {
		
		@Override
		public void showProgressBar() {
			findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
		}
		
		@Override
		public void hideProgressBar() {
			findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
		}
	};
	
	/**
	 * Serves both as a click listener and as the ToLoadMoreView callback that asks for the next
	 * page.
	 */
	private class ClickListener implements OnClickListener,ToLoadingMore {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
				// Opens the post composer for this thing; an OK result comes back as
				// TO_POST_ACTIVITY and reloads the home page.
				case CLICK_LISTENER_ID_TO_POST:
					
					Intent postIntent = new Intent(ThingActivity.this, PostHomeActivity.class);
					postIntent.putExtra("PostType", 10);
					postIntent.putExtra("ThingID", thingHomePage.getThingID());
					postIntent.putExtra("ThingName", thingHomePage.getThingName());
					startActivityForResult(postIntent, TO_POST_ACTIVITY);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				// The have and want buttons of ThingHaveWantView pass 3100 and 3200; the overlay
				// compares against 3200 to pick its button image, and APIPostHandler maps the
				// value when posting a camera photo.
				case R.id.postiHave:
					
					initToHaveWantView((short) 3100);
					break;
					
				case R.id.postiWant:
					
					initToHaveWantView((short) 3200);
					break;
					
				case CLICK_LISTENER_ID_TO_Big_PHOTO:
					// Asks the Dalvik runtime to clear soft references before the photo viewer
					// opens.
					VMRuntime.getRuntime().gcSoftReferences();
					// The position in getPhotoOverview() that PhotoOverItemView stored as the
					// cover button's tag.
					Integer index = (Integer)v.getTag();
					
					// The photos reach BigPhotoActivity through its static field, not the intent;
					// copying into a new list means a later reload that replaces thingHomePage
					// does not change what the viewer holds.
					BigPhotoActivity.tmpPostOverviews = new ArrayList<PostOverview>();
					BigPhotoActivity.tmpPostOverviews.addAll(thingHomePage.getPhotoOverview());
					
					Intent intent = new Intent(ThingActivity.this,BigPhotoActivity.class);
					intent.putExtra("type_big_photo", "type_big_photo_thing");
					intent.putExtra("thingID", thingID);
					intent.putExtra("index", index.intValue());
					// Sum of have and want counts without the re- counts, unlike the totals
					// ThingHaveWantView shows.
					intent.putExtra("allCount", thingHomePage.getHaveCount() + thingHomePage.getWantCount());
					
					startActivityForResult(intent, TO_BIG_PHOTO);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					
					break;
					
				case CLICK_LISTENER_ID_TO_TAG:
					// The Tag object that ThingTagView stored on the button.
					Tag _tag = (Tag) v.getTag();
		          	Intent intentTagOne = new Intent(ThingActivity.this,TagOneActivity.class);
					intentTagOne.putExtra("tagID", _tag.getTagID().intValue());				//传递TagID
					intentTagOne.putExtra("tagName", _tag.getTagName());
					startActivity(intentTagOne);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
			}
		}
		
		@Override
		public void loadMore(View v) {
			if (!isLoadingMore) {
				isLoadingMore = true;
				api = new APIHandler();
				api.apiExecute(API_THING_MORE_POST);
			}
		}
		
	};
	
	
	/**
	 * Creates the overlay once, adds it to the thingToHaveWant container to fill it, and reuses it
	 * after that; each call rebuilds its contents for the given type.
	 */
	private void initToHaveWantView(Short type) {
		if (toHaveWantView == null) {
			
			toHaveWantView = new ToHaveWantView(getLayoutInflater());
			LinearLayout thingToHaveWant = (LinearLayout) findViewById(R.id.thingToHaveWant);
			thingToHaveWant.addView(toHaveWantView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		Log.d(LogTag, "initToHaveWantView type: " + type);
		toHaveWantView.initData(type);
	}
	
	/**
	 * Back first closes the have/want overlay, then any open PostBugItem popup, and returns true
	 * to consume the key; otherwise the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (toHaveWantView != null && toHaveWantView.isShow()) {
				toHaveWantView.toBack();
				return result;
			} else if (PostBugItem.isShowingPopupWindowing()) {
				PostBugItem.dismiss();
				return result;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	/**
	 * Soft references are cleared on every return, and nothing else happens unless the result is
	 * RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		VMRuntime.getRuntime().gcSoftReferences();
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case TO_POST_ACTIVITY:
	
					api = new APIHandler();
					api.apiExecute(API_THING_HOME_PAGE);
					break;
				case TO_BIG_PHOTO:
					api = new APIHandler();
					api.apiExecute(API_THING_HOME_PAGE);
					break;
				case TO_POST_PHOTO:
					// The camera request starts only from the overlay's camera button, so
					// toHaveWantView already exists here; a null data intent or a decode failure
					// ends in the catch.
					try {
						
						post_photo_big_url = data.getStringExtra("post_photo_big_url");
						post_photo_small_url = data.getStringExtra("post_photo_small_url");
						Log.e(LogTag, "post_photo_big_url      :" + this.post_photo_big_url);
						Log.e(LogTag, "post_photo_small_url    :" + this.post_photo_small_url);
						
						// BitmapFactory.decodeFile returns null when the file cannot be decoded,
						// and the item then shows no image.
						Bitmap bm = BitmapFactory.decodeFile(this.post_photo_small_url);
						this.toHaveWantView.initCameraPhoto(bm);
						
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}
	
	
	
	/**
	 * Row 0 of the list: a scrolling strip of thumbnails followed by a take-photo button. All
	 * sizes are raw pixels, not dp.
	 */
	private class ThingPhotoOverView extends LinearLayout {
		
		private HorizontalScrollView scrollView;
		private LinearLayout linearLayout;
		
		public ThingPhotoOverView(Context context) {
			super(context);
			
			scrollView = new HorizontalScrollView(context);
			scrollView.setHorizontalScrollBarEnabled(false);
			linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			scrollView.addView(linearLayout);
			// 135 px high, which fits a 123 px thumbnail plus its 12 px top margin (12 + 123 =
			// 135).
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 135);
			addView(scrollView, params);
			
			initData();
			
		}
		
		/**
		 * Rebuilds every child from the current thingHomePage, so a recycled strip shows reloaded
		 * photos. A PhotoOverItemView is added per photo, then the take-photo button with the
		 * TO_POST id.
		 */
		public void initData() {
			linearLayout.removeAllViews();
			// 159 x 123 matches the size PhotoOverItemView gives its own children.
			LayoutParams params = new LayoutParams(159, 123);
			params.setMargins(3, 12, 6, 0);
			ArrayList<PostOverview> photoOverview = thingHomePage.getPhotoOverview();
			int size = photoOverview.size();
			for (int i = 0; i < size; i++) {
				PhotoOverItemView item = new PhotoOverItemView(getContext(), photoOverview.get(i).getPhotoURL_head(),i);
				linearLayout.addView(item, params);
			}
			
			Button btn = new Button(getContext());
			btn.setId(CLICK_LISTENER_ID_TO_POST);
			btn.setOnClickListener(clickListener);
			btn.setBackgroundResource(R.drawable.thing_take_photo);
			// The button's 78 px height plus 33 top and 24 bottom margins also adds up to 135, the
			// strip height.
			params = new LayoutParams(78, 78);
			params.setMargins(18, 33, 45, 24);
			linearLayout.addView(btn, params);
			
			scrollView.removeView(linearLayout);
			scrollView.addView(linearLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Thumbnails start loading here; the constructor only stores their URLs.
			showAll();
		}
		
		/**
		 * Goes through every child but acts on PhotoOverItemView alone, so the take-photo button
		 * is skipped.
		 */
		public void showAll() {
			try {
				int cc = linearLayout.getChildCount();
				for (int i = 0; i < cc; i++) {
					View v = linearLayout.getChildAt(i);
					if (PhotoOverItemView.class.isInstance(v)) {
						((PhotoOverItemView)v).showAll();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Releases each thumbnail's bitmap reference while the activity is paused; showAll loads
		 * them again from their URLs.
		 */
		public void hideAll() {
			try {
				int cc = linearLayout.getChildCount();
				for (int i = 0; i < cc; i++) {
					View v = linearLayout.getChildAt(i);
					if (PhotoOverItemView.class.isInstance(v)) {
						((PhotoOverItemView)v).hideAll();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	
	}
	
	/**
	 * A thumbnail with a transparent cover button stacked over it. FrameLayout draws later
	 * children on top, so the button added second receives taps and carries the photo index as its
	 * tag.
	 */
	private class PhotoOverItemView extends FrameLayout {
		private SmartImageView photoView;
		private String url;
		
		public PhotoOverItemView(Context context, String url,Integer index) {
			super(context);
			this.url = url;
			LinearLayout tmp = new LinearLayout(context);
			// 149 x 113 plus margins of 5 + 5 across and 3 + 7 down gives exactly the 159 x 123
			// cell.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(149, 113);
			params.setMargins(5, 3, 5, 7);
			photoView = new SmartImageView(context);
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tmp.addView(photoView, params);
			addView(tmp, 159, 123);
			
			Button photoCoverView = new Button(context);
			photoCoverView.setTag(index);
			photoCoverView.setId(CLICK_LISTENER_ID_TO_Big_PHOTO);
			photoCoverView.setOnClickListener(clickListener);
			addView(photoCoverView,159, 123);
			try {
				photoCoverView.setBackgroundResource(R.drawable.thing_photo_cover);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}

		public void showAll() {
			try {
				// Shows the given default drawable until the URL's image arrives.
				photoView.setImageUrl(url, R.drawable.thing_photo_over_default);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public void hideAll() {
			try {
				photoView.setImageBitmap(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Holder for the have/want row; the inflated view keeps the holder as its tag, so getView can
	 * tell a recycled row of this kind apart from others.
	 */
	private class ThingHaveWantView {
		private LinearLayout view;
		private TextView haveTxt;
		private TextView wantTxt;
		
		public ThingHaveWantView() {
			try {
				// A null parent means the layout's root parameters are not applied; the list sets
				// its own.
				view = (LinearLayout) getLayoutInflater().inflate(R.layout.thing_home_have_want_item, null);
				view.setTag(this);
				view.findViewById(R.id.postiHave).setOnClickListener(clickListener);
				view.findViewById(R.id.postiWant).setOnClickListener(clickListener);
				haveTxt = (TextView) view.findViewById(R.id.postiHaveCount);
				wantTxt = (TextView) view.findViewById(R.id.postiWantCount);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
		
		public void initData() {
			try {
				// Totals add the re- counts, for example 4 have plus 2 re-have shows 6.
				int haveCount = thingHomePage.getHaveCount() + thingHomePage.getReHaveCount();
				// Concatenating with "" is needed: setText(int) would treat the number as a string
				// resource id.
				haveTxt.setText(haveCount + "");
				int wantCount = thingHomePage.getWantCount() + thingHomePage.getReWantCount();
				wantTxt.setText(wantCount + "");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		public View getView() {
			return view;
		}
	}
	
	/**
	 * Maps list positions to rows. getViewTypeCount is not overridden, so a recycled view may be
	 * any row kind, and each branch checks the view's type before reusing it.
	 */
	private final class ThingListAdapter extends BaseAdapter {
		private LayoutInflater minflater;
		
		public ThingListAdapter(LayoutInflater inflater) {
			minflater = inflater;
		}
		
		@Override
		public int getCount() {
			// Zero rows until a page exists. After that there are two fixed rows (strip, then tags
			// or have/want), one more when tags exist, one per post, and a load-more row when
			// posts exist and hasMoreThingPosts holds; with tags, 20 posts and more available that
			// is 2 + 1 + 20 + 1 = 24.
			int num = 0;
			if (thingHomePage != null) {
				num = 2;
				ArrayList<Tag> tagOverview = thingHomePage.getTagOverview();
				if (tagOverview != null && tagOverview.size() > 0) {
					num++;
					hasTags = true;
				} else {
					hasTags = false;
				}
				if (thingPostList.size() > 0) {
					num += thingPostList.size();
					if (hasMoreThingPosts) {
						num++;
					}
				}
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View view1;
			try {
				if (position == 0) {
					ThingPhotoOverView overView;
					if (view == null || !ThingPhotoOverView.class.isInstance(view)) {
						overView = new ThingPhotoOverView(ThingActivity.this);
					} else {
						overView = (ThingPhotoOverView) view;
						overView.initData();
					}
					view1 = overView;
				} else if (position == 1) {
					// A recycled ThingTagView is returned as it is; initData runs only when a new
					// one is built.
					if (hasTags) {
						ThingTagView tagView;
						if (view == null || !ThingTagView.class.isInstance(view)){
							tagView = new ThingTagView(ThingActivity.this, clickListener);
							tagView.initData(thingHomePage.getTagOverview());
						} else {
							tagView = (ThingTagView) view;
						}
						view1 = tagView;
					} else {
						ThingHaveWantView hw;
						// The have/want row is recognised by its holder tag rather than its view
						// class, since the row itself is a plain LinearLayout.
						if (view == null || view.getTag() == null || !ThingHaveWantView.class.isInstance(view.getTag())) {
							hw = new ThingHaveWantView();
							view1 = hw.getView();
						} else {
							hw = (ThingHaveWantView) view.getTag();
							view1 = view;
						}
						hw.initData();
					}
				} else if (position == 2 && hasTags) {
					ThingHaveWantView hw;
					if (view == null || view.getTag() == null || !ThingHaveWantView.class.isInstance(view.getTag())) {
						hw = new ThingHaveWantView();
						view1 = hw.getView();
					} else {
						hw = (ThingHaveWantView) view.getTag();
						view1 = view;
					}
					hw.initData();
				} else {
					int num;
					// Post rows start after the fixed rows: with tags at position 3, without at 2,
					// so position 5 with tags is post index 2.
					if (hasTags) {
						num = 3;
					} else {
						num = 2;
					}
					int index = position - num;
					// The load-more row sits just after the last post: with 20 posts and no tags,
					// position 22 gives index 20.
					if (hasMoreThingPosts && index == thingPostList.size()) {
						// A recycled load-more row is recognised by its loadMoreProgressBar child,
						// whose tag holds the ToLoadMoreView updated with the current flag;
						// clickListener is passed as its ToLoadingMore callback.
						if (view == null || view.findViewById(R.id.loadMoreProgressBar) == null) {
							view1 = new ToLoadMoreView(minflater, clickListener, isLoadingMore, null).getView();
						} else {
							((ToLoadMoreView)view.findViewById(R.id.loadMoreProgressBar).getTag()).initData(isLoadingMore);
							view1 = view;
						}
					} else {
						// A position past the data yields an empty placeholder View.
						if (index >= thingPostList.size()) {
							view1 = new View(ThingActivity.this);
						} else {
							PostBugItem ip;
							if (view == null || !PostBugItem.class.isInstance(view)) {
								ip = (PostBugItem) getLayoutInflater().inflate(R.layout.post_bug_view_item, null);
								// Rows get handlerForLikeHate, whose message 1111 starts a
								// home-page reload.
								ip.setPostBugItem(ThingActivity.this,handlerForLikeHate);
								ip.setFromThing(true);
								Log.e(LogTag, "--------------- new ItemPost");
							} else {
								ip = (PostBugItem) view;
							}
							// isStop tells the row whether the list is scrolling while it is
							// bound.
							ip.initData(thingPostList.get(index), index,isStop);
							view1 = ip;
						}
					
					}
				}
				return view1;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Reached when building a row throws, so the list still gets a non-null view.
			return new View(ThingActivity.this);
		}
	}
	

	/**
	 * Lays out tags as buttons, measuring each label to wrap them into rows sized to the screen.
	 * It is public and static so other screens can use it; thingActivity supplies the window
	 * width.
	 */
	public static class ThingTagView extends LinearLayout {
		
		private OnClickListener monClickListener;
		private Activity thingActivity;
		/**
		 * Tags whose names appear here are shown disabled by initData.
		 */
		private List<Tag> selectedTagList;
		
		public void setSelectedTagList(List<Tag> selectedTagList) {
			this.selectedTagList = selectedTagList;
		}
		
		/**
		 * Matches by tag name; a null name or an empty or null list means not selected.
		 */
		private boolean isSelected(String tagName) {
			if(selectedTagList==null || selectedTagList.size()<=0 || tagName==null){
				return false;
			}
			for (Tag tag : selectedTagList) {
				if(tagName.equals(tag.getTagName())){
					return true;
				}
			}
			return false;
		}
		
		public ThingTagView(Activity context, OnClickListener onClickListener) {
			super(context);
			thingActivity = context;
			monClickListener = onClickListener;
			setOrientation(LinearLayout.VERTICAL);
		}
		
		/**
		 * Fills one row: tags are added until the next would not fit, then a "more" image is added
		 * and the rest are dropped.
		 */
		public static void initForPost(Activity activity,LinearLayout layout, List<Tag> tagList, OnClickListener onClickListener){
			if(layout==null || tagList==null){
				return;
			}
			layout.removeAllViews();
			layout.requestLayout();
			// Extra width per button beyond its text (padding and background); 57 on larger
			// screens.
			float bw = 45;
			if (PostBugItem.screen_to_add_px > 2) {//对于大屏幕幅度相应放大一点
				bw += 12;
			}
			float w = 0; //记录item长度
			float sp = 13;//每个item间距
			float windowWidth = 0;
			windowWidth = layout.getWidth();
			// getWidth is 0 before the first layout pass, so the width is estimated from the
			// screen minus fixed insets, which differ for OnePostHomeActivity.
			if(windowWidth < 10){
				if (OnePostHomeActivity.class.isInstance(activity)) {
					windowWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - 2 * 12 - 1E-6f - sp;
				}else {
					//117 + 15 +13
					windowWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - 117 - 15 - 13 - 1E-6f - sp;
				}
			}
			float rw = windowWidth - 1E-6f - sp;//每行长度
			int startIndex = 0;
			int length = tagList.size();
			boolean isFirst = true;
			for (int i = startIndex; i < length; i++) {
				// The first button gets no left margin; later ones get 13 px.
				if (isFirst) {
					sp = 0;
					isFirst = false;
				} else {
					sp = 13;
				}
				String str = tagList.get(i).getTagName();
				Button btn = new Button(layout.getContext());
				btn.setTag(tagList.get(i));
				btn.setBackgroundResource(R.drawable.thing_tag_bg);
				btn.setTextSize(15);
				btn.setText(str);
				btn.setId(CLICK_LISTENER_ID_TO_TAG);
				btn.setOnClickListener(onClickListener);
				btn.setTextColor(Color.parseColor("#896F61"));
				btn.setShadowLayer(1/* radius */, 0, 2/* dy */, 0xFFFFFFFF/* shadowColor */);
				btn.setGravity(Gravity.CENTER);
				btn.setPadding(15, 0, 0, 5);
				// Text width in pixels with the paint the 15 sp text size was just applied to.
				float size = btn.getPaint().measureText(str);
				// Running width if this button is added: first tag of 60 px text gives 0 + 60 + 45
				// + 0 = 105, and a second of 40 px gives 105 + 40 + 45 + 13 = 203.
				float d =  w + size + bw + sp;
				if (d > rw) {
					ImageView img = new ImageView(layout.getContext());
					img.setImageResource(R.drawable.tag_post_more);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins((int)sp, 0, 0, 0);
					params.gravity = Gravity.CENTER_VERTICAL;
					layout.addView(img, params);
					break;
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int)(size + bw),
						LayoutParams.WRAP_CONTENT);
				params.setMargins((int)sp, 0, 0, 0);
				params.gravity = Gravity.CENTER;
				layout.addView(btn, params);
				// Only added buttons advance the running width.
				w = d;
			}
		}
		
		/**
		 * Wraps tags onto as many rows as needed; each tag is a FrameLayout holding a button and a
		 * delete image, both with the DEL_TAG id and the Tag as their tag. The image's left margin
		 * of size + bw - 8 puts it over the last 8 px of the button, and xw reserves 43 px for it.
		 */
		public void initDataForSelected(List<Tag> tagOverview) {
			removeAllViews();
			
			WindowManager windowManager = thingActivity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			
			View empty = new View(getContext());
			// A 9 px spacer above the first row.
			addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 9));
			
			int tw = 72;
			float bw = 45;
			if (PostBugItem.screen_to_add_px > 2) {//对于大屏幕幅度相应放大一点
				tw += 30;
				bw += 12;
			}
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tw));
			float w = 0;
			float xw = 43;
			float sp = 10;
			float rw = screenWidth - 1E-6f - sp;
			int length = tagOverview.size();
			for (int i = 0; i < length; i++) {
				String str = tagOverview.get(i).getTagName();
				Button btn = new Button(getContext());
				btn.setTag(tagOverview.get(i));
				btn.setId(CLICK_LISTENER_ID_TO_DEL_TAG);
				btn.setBackgroundResource(R.drawable.thing_tag_bg);
				btn.setTextSize(15);
				btn.setText(str);
				btn.setOnClickListener(monClickListener);
				btn.setTextColor(Color.parseColor("#896F61"));
				btn.setShadowLayer(1/* radius */, 0, 2/* dy */, 0xFFFFFFFF/* shadowColor */);
				btn.setGravity(Gravity.CENTER);
				btn.setPadding(15, 0, 0, 5);
				
				float size = btn.getPaint().measureText(str);
				float d =  w + size + bw + sp + xw;
				// Starting a new row: on a 480 px screen with 100 px labels each tag needs 100 +
				// 45 + 10 + 43 = 198, so the third (594 > 470) goes to a new row.
				if (d > rw) {
					row = new LinearLayout(getContext());
					row.setOrientation(LinearLayout.HORIZONTAL);
					addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tw));
					
					// A tag wider than the screen is capped to the screen width minus two
					// spacings.
					int i1 = (int) (size + bw + sp + xw) > screenWidth ? (int) (screenWidth - 2 * sp) : (int) (size + bw + sp + xw) ;
					FrameLayout fl = new FrameLayout(getContext());
					LinearLayout ll = new LinearLayout(getContext());
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ImageView img = new ImageView(getContext());
					img.setTag(tagOverview.get(i));
					img.setId(CLICK_LISTENER_ID_TO_DEL_TAG);
					img.setOnClickListener(monClickListener);
					img.setImageResource(R.drawable.tag_to_add_selected);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					params.setMargins((int)(size + bw) - 8, 0, 0, 0);
					ll.addView(img, params);
					fl.addView(ll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					
					LinearLayout ll1 = new LinearLayout(getContext());
					ll1.addView(btn, new LinearLayout.LayoutParams((int)(size + bw), LinearLayout.LayoutParams.MATCH_PARENT));
					fl.addView(ll1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(i1 - (int)sp,//加上图标宽度
							LayoutParams.WRAP_CONTENT);
					params1.setMargins((int)sp, 0, 0, 0);
					row.addView(fl, params1);
					// The running width restarts from this tag alone, because it opens the new
					// row.
					w = size + bw + sp + xw;
				} else {
					FrameLayout fl = new FrameLayout(getContext());
					LinearLayout ll = new LinearLayout(getContext());
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ImageView img = new ImageView(getContext());
					img.setTag(tagOverview.get(i));
					img.setId(CLICK_LISTENER_ID_TO_DEL_TAG);
					img.setOnClickListener(monClickListener);
					img.setImageResource(R.drawable.tag_to_add_selected);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					params.setMargins((int)(size + bw) - 8, 0, 0, 0);
					ll.addView(img, params);
					fl.addView(ll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					
					LinearLayout ll1 = new LinearLayout(getContext());
					ll1.addView(btn, new LinearLayout.LayoutParams((int)(size + bw), LinearLayout.LayoutParams.MATCH_PARENT));
					fl.addView(ll1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int)(size + bw + xw),//加上图标宽度
							LayoutParams.WRAP_CONTENT);
					params1.setMargins((int)sp, 0, 0, 0);
					row.addView(fl, params1);
					w = d;
				}
			}
		}

		/**
		 * Same wrapping for hobby tags, using a width the caller gives: 27 px spacing, 90 px rows
		 * (120 on larger screens), and a selected or normal background from getIsFollow.
		 */
		public void initDataForTagHobby(List<TagHobby> tagOverview, int screenWidth) {
			removeAllViews();
			
			View empty = new View(getContext());
			addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 9));
			
			int tw = 90;
			float bw = 45;
			if (PostBugItem.screen_to_add_px > 2) {//对于大屏幕幅度相应放大一点
				tw += 30;
				bw += 12;
			}
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tw));
			float w = 0;
			float sp = 27;
			float rw = screenWidth - 1E-6f - sp;
			int length = tagOverview.size();
			for (int i = 0; i < length; i++) {
				String str = tagOverview.get(i).getTagName();
				Button btn = new Button(getContext());
				btn.setTag(tagOverview.get(i));
				btn.setId(CLICK_LISTENER_ID_TO_TAG);
				btn.setTextSize(15);
				btn.setText(str);
				if (tagOverview.get(i).getIsFollow()) {
					btn.setBackgroundResource(R.drawable.tag_hobby_selected);
				} else {
					btn.setBackgroundResource(R.drawable.tag_hobby_normal);
				}
				btn.setOnClickListener(monClickListener);
				btn.setTextColor(Color.WHITE);
				btn.setGravity(Gravity.CENTER);
				btn.setPadding(15, 0, 0, 5);
				
				float size = btn.getPaint().measureText(str);
				float d =  w + size + bw + sp;
				if (d > rw) {
					row = new LinearLayout(getContext());
					row.setOrientation(LinearLayout.HORIZONTAL);
					addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tw));
					
					// Caps a single tag wider than the screen, as in initDataForSelected.
					int i1 = (int) (size + bw + sp) > screenWidth ? (int) (screenWidth - 2 * sp) : (int) (size + bw + sp) ;
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(i1 - (int)sp,
							LayoutParams.WRAP_CONTENT);
					params1.setMargins((int)sp, 0, 0, 0);
					params1.gravity = Gravity.CENTER;
					row.addView(btn, params1);
					w = size + bw + sp;
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int)(size + bw),
							LayoutParams.WRAP_CONTENT);
					params.setMargins((int)sp, 0, 0, 0);
					params.gravity = Gravity.CENTER;
					row.addView(btn, params);
					w = d;
				}
			}
		}

		/**
		 * Builds the tag row for this activity; tags in selectedTagList are shown disabled without
		 * a listener, the rest open the tag page through CLICK_LISTENER_ID_TO_TAG.
		 */
		public void initData(List<Tag> tagOverview) {
			removeAllViews();
			
			WindowManager windowManager = thingActivity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			
			View empty = new View(getContext());
			addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 9));
			
			int tw = 72;
			int bw = 45;
			if (PostBugItem.screen_to_add_px > 2) {//对于大屏幕幅度相应放大一点
				tw += 30;
				bw += 12;
			}
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tw));
			float w = 0;
			float sp = 13;
			float rw = screenWidth - 1E-6f - sp;
			int length = tagOverview.size();
			for (int i = 0; i < length; i++) {
				String str = tagOverview.get(i).getTagName();
				boolean isSelected = isSelected(str);
				Button btn = new Button(getContext());
				btn.setTag(tagOverview.get(i));
				btn.setId(CLICK_LISTENER_ID_TO_TAG);
				btn.setBackgroundResource(R.drawable.thing_tag_bg);
				btn.setTextSize(15);
				btn.setText(str);
				if (isSelected) {
					// The "#40" prefix is an ARGB alpha, so the colour is drawn at 0x40 / 0xFF,
					// about 25% opacity.
					btn.setTextColor(Color.parseColor("#40" + "896F61"));
					btn.setEnabled(false);
				} else {
					btn.setOnClickListener(monClickListener);
					btn.setTextColor(Color.parseColor("#896F61"));
				}
				btn.setShadowLayer(1/* radius */, 0, 2/* dy */, 0xFFFFFFFF/* shadowColor */);
				btn.setGravity(Gravity.CENTER);
				btn.setPadding(15, 0, 0, 5);
				
				float size = btn.getPaint().measureText(str);
				float d =  w + size + bw + sp;
				if (d > rw) {
					row = new LinearLayout(getContext());
					row.setOrientation(LinearLayout.HORIZONTAL);
					addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tw));
					
					// A first tag on a new row that is wider than the screen is capped to the
					// screen width minus two spacings.
					int i1 = (int) (bw + size + sp) > screenWidth ? (int) (screenWidth - 2 * sp) : (int) (bw + size + sp) ;
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(i1 - (int)sp,
							LayoutParams.WRAP_CONTENT);
					params1.setMargins((int)sp, 0, 0, 0);
					params1.gravity = Gravity.CENTER;
					row.addView(btn, params1);
					w = bw + size + sp;
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int)(bw + size),
							LayoutParams.WRAP_CONTENT);
					params.setMargins((int)sp, 0, 0, 0);
					params.gravity = Gravity.CENTER;
					row.addView(btn, params);
					w = d;
				}
			}
		}
	}
	
	/**
	 * Overlay for posting a have or want. items follows the thumbnails in toHaveWantPhotoOver (the
	 * camera button is last and not in items). A camera-shot item, when present, sits at position
	 * 0 with index -1, which shifts photo items one position right.
	 */
	private class ToHaveWantView {
		private LayoutInflater minflater;
		private LinearLayout view;
		
		private HorizontalScrollView horizontalScrollView;
		
		private LinearLayout toHaveWantPhotoOver;
		private EditText toHaveWantText;
		private TextView toHaveWantThingNameView;
		private ArrayList<ToHaveWantItem> items;
		private Button toHaveWant;
		
		private ToHaveWantClickListener listener;
		
		/**
		 * Position in items of the selected thumbnail, -1 for none.
		 */
		private int itemSelectedIndex = -1;
		
		/**
		 * 3100 or 3200, as passed by the have/want buttons.
		 */
		private Short toType;
		
		public ToHaveWantView(LayoutInflater inflater) {
			minflater = inflater;
			items = new ArrayList<ToHaveWantItem>();
			
			view = (LinearLayout) inflater.inflate(R.layout.thing_to_have_want_view, null);
			horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
			toHaveWantPhotoOver = (LinearLayout) view.findViewById(R.id.toHaveWantPhotoOver);
			toHaveWantText = (EditText) view.findViewById(R.id.toHaveWantText);
			
			toHaveWantThingNameView = (TextView) view.findViewById(R.id.thingName);
			toHaveWant = (Button) view.findViewById(R.id.toHaveWant);
			
			Button toBack = (Button) view.findViewById(R.id.toBack);
			
			listener = new ToHaveWantClickListener();
			
			toHaveWant.setOnClickListener(listener);
			toBack.setOnClickListener(listener);
			view.setOnClickListener(listener);
		}
		
		/**
		 * Puts a camera photo first. If a camera item already exists its bitmap is replaced;
		 * otherwise a new item goes in at position 0 of both the list and the container. Either
		 * way it becomes selected, the text is cleared and the strip scrolls to its start.
		 */
		private void initCameraPhoto(Bitmap bm) {
			if (items.size() > 0 && items.get(0).index == -1) {
				items.get(itemSelectedIndex).selected(false);
				itemSelectedIndex = 0;
				ToHaveWantItem item = items.get(0);
				item.toHaveWantItemPhoto.setImageBitmap(bm);
				item.selected(true);
			} else {
				// Guards the case where no photo exists, so nothing is selected yet.
				if (itemSelectedIndex >= 0) {
					items.get(itemSelectedIndex).selected(false);
				}
				itemSelectedIndex = 0;
				ToHaveWantItem item = new ToHaveWantItem(minflater, bm,-1);
				toHaveWantPhotoOver.addView(item.getView(), 0);
				items.add(0, item);
				item.selected(true);
			}
			toHaveWantText.setText("");
			horizontalScrollView.scrollTo(0, 0);
		}
		
		/**
		 * Rebuilds the overlay for a type: any earlier camera item is dropped, one item is built
		 * per photo from its dialog URL with index equal to its photo position, and the camera
		 * button goes last.
		 */
		private void initData(Short type) {
			toType = type;
			if (3200 == type.shortValue()) {
				toHaveWant.setBackgroundResource(R.drawable.thing_to_want);
			} else {
				toHaveWant.setBackgroundResource(R.drawable.thing_to_have);
			}
			toHaveWantPhotoOver.removeAllViews();
			items.clear();
			
			ArrayList<PostOverview> photoOverview = thingHomePage.getPhotoOverview();
			int size = photoOverview.size();
			for (int i = 0; i < size; i++) {
				ToHaveWantItem item = new ToHaveWantItem(minflater, photoOverview.get(i).getPhotoURL_dialog(), i);
				toHaveWantPhotoOver.addView(item.getView());
				items.add(item);
			}
			Button btn = new Button(ThingActivity.this);
			btn.setId(CLICK_LISTENER_ID_TO_CAMERA);
			btn.setOnClickListener(listener);
			btn.setBackgroundResource(R.drawable.thing_to_have_want_take_photo);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(69, 69);
			params.setMargins(6, 3, 3, 3);
			toHaveWantPhotoOver.addView(btn, params);
			// The first photo is preselected and its text prefilled as "//@" + user name + " " +
			// content, so user U with null content gives "//@U ".
			if (items.size() > 0) {
				itemSelectedIndex = 0;
				items.get(itemSelectedIndex).selected(true);
				String txt = photoOverview.get(itemSelectedIndex).getContent();
				txt = (txt == null? "" : txt);
				toHaveWantText.setText("//@" + photoOverview.get(itemSelectedIndex).getUserName() + " " + txt);
			}
			
			toHaveWantThingNameView.setText(thingHomePage.getThingName());
			view.setVisibility(View.VISIBLE);
			
			Animation animation = AnimationUtils.loadAnimation(ThingActivity.this, R.anim.to_have_want_like_hate_show);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs after the show animation, so focus and the keyboard come up only once
					// the overlay is in place; toggleSoftInput opens the keyboard when it is
					// hidden.
					toHaveWantText.requestFocus();
	            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
			view.startAnimation(animation);
		}
		
		/**
		 * Hides the keyboard, then animates out; GONE is set only when the animation ends, so
		 * isShow reports true until then.
		 */
		public void toBack(){
        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(toHaveWantText.getWindowToken(), 0);
        	
        	Animation animation = AnimationUtils.loadAnimation(ThingActivity.this, R.anim.to_have_want_like_hate_gone);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animation);
		}
		
		private View getView() {
			return view;
		}
		
		/**
		 * Used by onKeyDown to decide whether Back closes the overlay.
		 */
		private boolean isShow() {
			return view.getVisibility() == View.VISIBLE;
		}
		
		private class ToHaveWantClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				try {
					switch (v.getId()) {
					// The photo comes back as TO_POST_PHOTO in the activity's onActivityResult,
					// which calls initCameraPhoto.
					case CLICK_LISTENER_ID_TO_CAMERA:
						Intent intentToCamera = new Intent(ThingActivity.this,CameraHomeActivity.class);
						startActivityForResult(intentToCamera, TO_POST_PHOTO);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						break;
					case R.id.toHaveWant:
						// The button stays disabled until APIPostHandler.onPostExecute, so a
						// second tap cannot publish twice.
						if (itemSelectedIndex < 0) {
							Toast.makeText(ThingActivity.this, "请选择一张照片！", Toast.LENGTH_SHORT).show();
						} else {
							toHaveWant.setEnabled(false);
							
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				        	imm.hideSoftInputFromWindow(toHaveWantText.getWindowToken(), 0);
				        	
							new APIPostHandler().execute();
						}
						break;
					case R.id.toHaveWantItemBtn:
						// The tag is -1 for the camera item, which is always at position 0;
						// otherwise it is the photo position. With a camera item present, tapping
						// photo 2 selects position 3, while the text comes from photo 2.
						int index = (Integer) v.getTag();
						if (index == -1) { // to select camera photo
							items.get(itemSelectedIndex).selected(false);
							itemSelectedIndex = 0;
							items.get(itemSelectedIndex).selected(true);
							
							toHaveWantText.setText("");
						} else {
							items.get(itemSelectedIndex).selected(false);
							
								if (items.get(0).index == -1) {
									itemSelectedIndex = index + 1;
								} else {
									itemSelectedIndex = index;
								}
							
							String txt = thingHomePage.getPhotoOverview().get(index).getContent();
							txt = (txt == null? "" : txt);
							toHaveWantText.setText("//@" + thingHomePage.getPhotoOverview().get(index).getUserName() + " " + txt);
							items.get(itemSelectedIndex).selected(true);
						}
						break;
					case R.id.toBack:
						toBack();
						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
			}
		}
		
		/**
		 * One thumbnail in the overlay, loaded from a URL or given a bitmap; index is the photo
		 * position, or -1 for a camera shot. The selection marker starts hidden.
		 */
		private class ToHaveWantItem {
			private ImageView toHaveWantItemSelected;
			private SmartImageView toHaveWantItemPhoto;
			private int index;
			private FrameLayout view;
			
			public ToHaveWantItem(LayoutInflater inflater, String url, int index) {
				view = (FrameLayout) inflater.inflate(R.layout.thing_to_have_want_item, null);
				Button toHaveWantItemBtn = (Button) view.findViewById(R.id.toHaveWantItemBtn);
				toHaveWantItemBtn.setOnClickListener(listener);
				toHaveWantItemBtn.setTag(Integer.valueOf(index));
				
				toHaveWantItemSelected = (ImageView) view.findViewById(R.id.toHaveWantItemSelected);
				toHaveWantItemPhoto = (SmartImageView) view.findViewById(R.id.toHaveWantItemPhoto);
				toHaveWantItemPhoto.setScaleType(ScaleType.CENTER_CROP);
				toHaveWantItemPhoto.setImageUrl(url, R.drawable.thing_to_have_want_item_default);
				toHaveWantItemSelected.setVisibility(View.GONE);
				
				this.index = index;
			}
			
			public ToHaveWantItem(LayoutInflater inflater, Bitmap bm, int index) {
				view = (FrameLayout) inflater.inflate(R.layout.thing_to_have_want_item, null);
				Button toHaveWantItemBtn = (Button) view.findViewById(R.id.toHaveWantItemBtn);
				toHaveWantItemBtn.setOnClickListener(listener);
				toHaveWantItemBtn.setTag(Integer.valueOf(index));
				
				toHaveWantItemSelected = (ImageView) view.findViewById(R.id.toHaveWantItemSelected);
				toHaveWantItemPhoto = (SmartImageView) view.findViewById(R.id.toHaveWantItemPhoto);
				toHaveWantItemPhoto.setScaleType(ScaleType.CENTER_CROP);
				toHaveWantItemPhoto.setImageBitmap(bm);
				toHaveWantItemSelected.setVisibility(View.GONE);
				
				this.index = index;
			}
			
			private void selected(boolean selected) {
				if (selected) {
					toHaveWantItemSelected.setVisibility(View.VISIBLE);
				} else {
					toHaveWantItemSelected.setVisibility(View.GONE);
				}
			}
			
			private View getView() {
				return view;
			}
		}
		
		/**
		 * Publishes the choice. A camera item creates a new post uploading the file at
		 * post_photo_big_url, with type 3100 mapped to 1100 and any other to 1200. A photo item
		 * forwards that photo's post with toType. The returned id is -1 on failure, including any
		 * exception.
		 */
		private class APIPostHandler extends AsyncTask<Void, Void, Void>{
			private int srcDibitsID = -1;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					srcDibitsID = -1;
					int index = items.get(itemSelectedIndex).index;
					if (index == -1) {
						
						Short postType = toType.shortValue() == 3100 ? (short) 1100 : (short) 1200;
						
						PublishPost publishPost = new PublishPost(postType, thingHomePage.getThingName(), toHaveWantText.getText().toString(), null, null, null);
						srcDibitsID = PostApi.publishState(UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD(), publishPost, new File(post_photo_big_url));
					} else {
						PublishPost publishPost = new PublishPost(toType, toHaveWantText.getText().toString(),
								thingHomePage.getPhotoOverview().get(index).getID(), null,null,null);
						srcDibitsID = PostApi.publishForward(UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD(), publishPost);
					}
					
					
				} catch (Throwable e) {
					srcDibitsID = -1;
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				toHaveWant.setEnabled(true);
				// On success the overlay closes, the home page reloads and the post list elsewhere
				// is told to refresh; the button is re-enabled either way.
				if (srcDibitsID == -1) {
					Toast.makeText(ThingActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ThingActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					toBack();
					
					api = new APIHandler();
					api.apiExecute(API_THING_HOME_PAGE);
					IActivity.notifi_init_post();
				}
				apiProgressBar.hideProgressBar();
			}
			
			@Override
			protected void onPreExecute() {
				apiProgressBar.showProgressBar();
			}
		}
	}
	
	private ThingOnScrollListener thingOnScrollListener = new ThingOnScrollListener();
	/**
	 * Idle sets isStop and asks every visible PostBugItem to show its photo; touch or fling
	 * scrolling clears isStop, so rows bound while scrolling get false.
	 */
	private class ThingOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
		    case OnScrollListener.SCROLL_STATE_IDLE:
		    	//闲置状态
		    	isStop = true;
		    	int size = view.getChildCount();
				
				for (int i = 0; i < size; i++) {
					View v = view.getChildAt(i);
					if (v != null && PostBugItem.class.isInstance(v)) {
						PostBugItem itemPost = (PostBugItem) v;
						itemPost.showPhoto(itemPost.post);
					}
				}
		    	break;
		    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		    	//触摸后滚动
		    	isStop = false;
		    	break;
		    case OnScrollListener.SCROLL_STATE_FLING:
		    	//飞快滚动
		    	isStop = false;
		    	break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	}
	
	/**
	 * Later resumes send ALL_SHOW to reload images that onPause released; the first is skipped
	 * while the initial load builds the rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirstResume) {
			handlerForLikeHate.sendEmptyMessage(ALL_SHOW);
		}
		isFirstResume = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sent through the handler, so hideAll runs on the main looper after onPause returns.
		handlerForLikeHate.sendEmptyMessage(ALL_HIDE);
	}
	
	/**
	 * Created during construction on the main thread, so its messages run on the UI thread. 1111
	 * reloads the home page and ALL_SHOW / ALL_HIDE reload or release images.
	 */
	private Handler handlerForLikeHate = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1111:
				api = new APIHandler();
				api.apiExecute(API_THING_HOME_PAGE);
				break;
			case ALL_SHOW:
				showAll();
				break;
			case ALL_HIDE:
				hideAll();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Touches only rows currently attached to the list; off-screen rows are refreshed when getView
	 * binds them again. It calls System.gc before and after reloading the strip and post images.
	 */
	public void showAll() {
		Log.e("woula", "-------- thing showAll 1 gc --------");
		System.gc();
		try {
		int cc = thingHomeListView.getChildCount();
		for (int i = 0; i < cc; i++) {
			View v = thingHomeListView.getChildAt(i);
			if (ThingPhotoOverView.class.isInstance(v)) {
				((ThingPhotoOverView)v).showAll();
			} else if (PostBugItem.class.isInstance(v)) {
				((PostBugItem) v).showAll();
			}
		}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- thing showAll 2 gc --------");
		System.gc();
	}
	
	/**
	 * Mirror of showAll: releases images of the strip and post rows currently on screen, then
	 * calls System.gc.
	 */
	public void hideAll() {
		Log.e("woula", "-------- thing hideAll 1 gc --------");
		try {
			int cc = thingHomeListView.getChildCount();
			for (int i = 0; i < cc; i++) {
				View v = thingHomeListView.getChildAt(i);
				if (ThingPhotoOverView.class.isInstance(v)) {
					((ThingPhotoOverView)v).hideAll();
				} else if (PostBugItem.class.isInstance(v)) {
					((PostBugItem) v).hideAll();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- thing hideAll 2 gc --------");
		System.gc();
	}
	
}
