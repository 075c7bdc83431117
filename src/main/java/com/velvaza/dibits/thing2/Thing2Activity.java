/*
 * Shows the posts of one thing, whose id arrives as an int intent extra, in two paged views: a
 * scrollable detail pager and a full-screen big-photo pager that fades in over it. Loading waits
 * until the photo view has a measured width, because the post list is formatted for that width in
 * a background request run through WoulaAPI and the nested APIHandler. The main handler receives
 * messages from the page items, the coupon-link tunnel request and the lifecycle methods, and runs
 * each on the UI thread. Want and unwant taps run requests whose success or failure updates the
 * cached post and the matching page's busy state.
 */
package com.velvaza.dibits.thing2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaAPI4TunnelData;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.BigPhotoItem;
import com.velvaza.dibits.main.OnePostHomeActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.api.thing.ThingApi;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.thing.ThingHomePage;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Thing2Activity extends WoulaActivity {
	
	public static final String LogTag = "woula.thing2";
	
	/**
	 * Static, so it is shared by every instance and kept after this activity closes; it stays at
	 * -1 until the photo view is measured. Once it is above 10, later instances load at once in
	 * onCreate and skip the width polling.
	 */
	public static int postPhotoWidth = -1;
	
	/**
	 * Intent extra key for the thing id; onCreate reads it with -1 as the missing-value default.
	 */
	public static final String ThingID = "thingID";
	/**
	 * Request ids passed to WoulaAPI.api and switched on in APIHandler; the user-name lookup uses
	 * the literal 2 instead of a named constant.
	 */
	public static final int API_THING_HOME_PAGE = 1;
	public static final int API_THING_RE_WANT = 3;
	public static final int API_THING_DEL_WANT = 4;
	
	/**
	 * True while a fade of the big pager runs; back() ignores taps while it is set, so a second
	 * fade cannot start midway.
	 */
	private boolean isAnimationing;
	
	private int thingID;
	private TextView postIndex;
	private TextView thingName;
	private Button toLeft;
	private Button toRight;
	
	private ViewPager postPager;
	private ViewPager postBigPager;
	/**
	 * Index of the selected post, set only by onPageSelected; -1 until the first page is selected,
	 * which makes the arrow bounds checks fail safely before data loads.
	 */
	private int curIndex = -1;
	
	/**
	 * Name handed over by a handler message and read later by the background lookup request with
	 * id 2.
	 */
	private String findUserName = null;
	
	private ThingHomePage thingHomePage;
	
	/**
	 * Post indexes treated as having a want request in progress; isDoingAPI reads it when a page
	 * is built, and finished requests remove their index.
	 */
	private ArrayList<Integer> wantApiIndex = new ArrayList<Integer>();
	
	/**
	 * Last request started through WoulaAPI.api for page load or user lookup; onDestroy cancels
	 * it.
	 */
	private WoulaAPI api;
	
	/**
	 * Runs on the main thread, so page items and background callbacks can trigger UI work by
	 * message; any Throwable is caught and printed so a bad message cannot crash the activity.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
           try{
        	   switch(msg.what){
	            	case WoulaAPI4TunnelData.ID_WOULAAPI_4_TUNNELDATA: // coupon link delivered by the tunnel data API
	            		// The message object is the coupon link string; the root view R.id.bg is
	            		// passed so the coupon UI can attach to it.
	            		WoulaAPI4TunnelData.handler4CouponLink(Thing2Activity.this, (String)msg.obj, findViewById(R.id.bg));
	            		break;
	            	case 2: // look up a user by name
	            		findUserName = (String)msg.obj;
	            		if(findUserName!=null&&findUserName.length()>0){
	        	        	api=WoulaAPI.api(new APIHandler(), Thing2Activity.this, 2, apiProgressBar);
	        	        }
	            		break;
	            	case ALL_SHOW: // show all
	            		showAll();
	            		break;
	            	case ALL_HIDE: // hide all
	            		hideAll();
	            		break;
	            	case ID_FOR_TEST_WIDTH: // wait until the photo width is known, then load the page
	            		// Polls until the photo view reports a usable width. A width under 10
	            		// means layout has not finished, so the same message is resent after the
	            		// delay; once the width is known, the home page request starts.
	            		if(postPhotoWidth<=10){
	            			postPhotoWidth = findViewById(R.id.postPhoto).getWidth();
	            			Log.e(LogTag, "-------- postPhotoWidth: "+postPhotoWidth);
	            			if(postPhotoWidth<10){
	            				handler.sendEmptyMessageDelayed(ID_FOR_TEST_WIDTH, ID_FOR_TEST_WIDTH_DELAYMILLIS);
	            				break;
	            			}
	            			api=WoulaAPI.api(new APIHandler(), Thing2Activity.this, API_THING_HOME_PAGE, apiProgressBar);
	            		}
	            		break;
        	   }
           }catch (Throwable e) {
					e.printStackTrace();
		   }
        }
    };
	
	private boolean isFirstResume = true;
	
	private ClickListener clickListener = new ClickListener();
	
	private Thing2PagerAdapter thing2PagerAdapter = new Thing2PagerAdapter();
	private Thing2BigPagerAdapter thing2BigPagerAdapter = new Thing2BigPagerAdapter ();
	
	private PostOnPageChangeListener postOnPageChangeListener = new PostOnPageChangeListener();
	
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
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.thing2_home_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    MobclickAgent.onEvent(this, "Thing", "enterPage");
	    GlobalVariable.setActivity(this);
	    
		// A missing extra yields -1, which closes the screen with a toast instead of loading.
		thingID = getIntent().getIntExtra(ThingID, -1);
		if(thingID==-1){
			Log.e(LogTag, "物品ID有误，请确认。");
			Toast.makeText(this, "物品ID有误，请确认", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			postIndex = (TextView)this.findViewById(R.id.postIndex);
			thingName = (TextView)this.findViewById(R.id.thingName);
			toLeft = (Button)this.findViewById(R.id.toLeft);
			toRight = (Button)this.findViewById(R.id.toRight);
			// Arrows stay hidden until onPageSelected decides which are usable for the loaded post
			// count.
			toLeft.setVisibility(View.INVISIBLE); toRight.setVisibility(View.INVISIBLE);
			toLeft.setOnClickListener(clickListener);  toRight.setOnClickListener(clickListener);
			postIndex.setText(""); thingName.setText("");
			
			postPager = (ViewPager)findViewById(R.id.postPager);
			postBigPager = (ViewPager)findViewById(R.id.postBigPager);
			
			postPager.setAdapter(thing2PagerAdapter);
			// Both pagers share one listener, so swiping either one updates curIndex and the
			// counter text.
			postPager.setOnPageChangeListener(postOnPageChangeListener);
			
			postBigPager.setAdapter(thing2BigPagerAdapter);
			postBigPager.setOnPageChangeListener(postOnPageChangeListener);
			postBigPager.setVisibility(View.GONE);
			
			findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
			
			// Only a width already measured by an earlier instance allows loading here; otherwise
			// onResume starts the width polling.
			if(postPhotoWidth >10){
				api=WoulaAPI.api(new APIHandler(), Thing2Activity.this, API_THING_HOME_PAGE, apiProgressBar); 
			}
		}
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// The first resume starts width polling; later resumes send ALL_SHOW to reverse the
		// ALL_HIDE that onPause sent.
		if(!isFirstResume){
			handler.sendEmptyMessage(ALL_SHOW);
		}else{
			if(postPhotoWidth < 10)
			handler.sendEmptyMessageDelayed(ID_FOR_TEST_WIDTH, ID_FOR_TEST_WIDTH_DELAYMILLIS);
		}
		isFirstResume = false;
		// Asks the tunnel data API for a coupon link; its answer comes back to the handler as a
		// message with the tunnel id.
		WoulaAPI4TunnelData.api(handler, WoulaAPI4TunnelData.DATATYPE_COUPONLINK);
	}
    
    @Override
	protected void onPause() {
	    // Posted as a message, so the items are hidden after onPause returns, not during it.
	    handler.sendEmptyMessage(ALL_HIDE);
		super.onPause();
	}
    
    @Override
	protected void onDestroy() {
    	// Cancels a running page load or lookup so its callbacks do not touch a destroyed
    	// activity; onDestroy also clears the tunnel API.
    	if(api!=null){
			  api.cancel(true);  api = null;
		  }
    	WoulaAPI4TunnelData.apiNull();
		super.onDestroy();
	}
    
	/**
	 * Back button handler bound by its view: with the big pager showing, fades it out over 350 ms
	 * and, when the fade ends, hides it and moves the small pager to curIndex; otherwise closes
	 * the activity.
	 */
	public void back(View v){
		if(!isAnimationing){
			if(postBigPager.getVisibility()==View.VISIBLE){
				isAnimationing = true;
				AlphaAnimation alphaAnimation= new AlphaAnimation(1.0f,0f);
				alphaAnimation.setDuration(350);
				alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				alphaAnimation.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						postBigPager.setVisibility(View.GONE);
						// Keeps the detail pager on the post that was last viewed full-size, since
						// swipes in the big pager also update curIndex.
						postPager.setCurrentItem(curIndex);
						isAnimationing = false;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				postBigPager.startAnimation(alphaAnimation);
			}else{
				finish();
			}
		}
	}
    
    @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key fades out the big pager the same way back() does, returning true
        // to consume the key; any other key, or back with the big pager hidden, goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && postBigPager.getVisibility()==View.VISIBLE) {
                isAnimationing = true;
				AlphaAnimation alphaAnimation= new AlphaAnimation(1.0f,0f);
				alphaAnimation.setDuration(350);
				alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				alphaAnimation.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						postBigPager.setVisibility(View.GONE);
						postPager.setCurrentItem(curIndex);
						isAnimationing = false;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				postBigPager.startAnimation(alphaAnimation);
        }else{
                return super.onKeyDown(keyCode, event);
        }
        return true;
     }
    
    /**
     * Shared by the arrows, the progress view and the page items, which pass their post index or
     * user id in the view tag; any failure, such as a missing tag, is caught and printed.
     */
    private class ClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			try{
				switch(v.getId()){
				case R.id.toLeft:
					// Moves one page within range; for example at curIndex 0 the left tap does
					// nothing, and at the last of 3 posts (index 2) the right tap does nothing.
					if((curIndex-1)>=0) 
						postPager.setCurrentItem(curIndex-1);
					break;
				case R.id.toRight:
					if((curIndex+1)<thing2PagerAdapter.getCount()) 
						postPager.setCurrentItem(curIndex+1);
					break;
				case R.id.hitOnePost:
					Intent intent0 = new Intent(Thing2Activity.this, OnePostHomeActivity.class);
					intent0.putExtra("postID", (Integer)v.getTag());
					startActivity(intent0);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case R.id.postPhoto:
					// Shows the big pager at alpha 0 and fades it in, then selects curIndex once
					// the fade ends so it opens on the tapped photo.
					isAnimationing = true;
					postBigPager.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation= new AlphaAnimation(0f,1.0f);
					alphaAnimation.setDuration(350);
					alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
					alphaAnimation.setAnimationListener(new AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							postBigPager.setCurrentItem(curIndex);
							isAnimationing = false;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					postBigPager.startAnimation(alphaAnimation);
					break;
				case R.id.thing2_user:
				case R.id.replyUserPhotoBtn1:
				case R.id.replyUserPhotoBtn2:
				case R.id.replyUserPhotoBtn3:
					Intent intent1 = new Intent(Thing2Activity.this, IActivity.class);
					intent1.putExtra("userID", (Integer)v.getTag());
					startActivity(intent1);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case R.id.thing2_button_want:
					// The want toggle runs only when ToSeeHandler.isToSeeAndHandler returns false.
					// The tag is the post index, and the cached isReWanted flag selects unwant or
					// want, each request getting its own APIHandler with that index.
					if(!ToSeeHandler.isToSeeAndHandler(Thing2Activity.this)){
						if(Integer.class.isInstance(v.getTag())){
							int tmpWantIndex = (Integer)v.getTag();
							PostWithReply vo = thingHomePage.getPosts().get(tmpWantIndex);
							if(vo.getIsReWanted()){
								WoulaAPI.api(new APIHandler().setWantIndex(tmpWantIndex), Thing2Activity.this, API_THING_DEL_WANT, null);
							}else{
								WoulaAPI.api(new APIHandler().setWantIndex(tmpWantIndex), Thing2Activity.this, API_THING_RE_WANT, null);
							}
							// Marks the matching page as busy right after the request starts;
							// APIHandler clears it through wantAPIDone on success or failure.
							wantAPIDoing(tmpWantIndex);
						}
					}
					break;
				case R.id.thing2_button_add:
					if(Integer.class.isInstance(v.getTag()))
					AddBuyLinkView.show(Thing2Activity.this, Thing2Activity.this.findViewById(R.id.bg), (Integer)v.getTag());
					break;
				case R.id.thing2_button_link:
					if(Integer.class.isInstance(v.getTag())){
						int tmpWantIndex = (Integer)v.getTag();
						PostWithReply vo = thingHomePage.getPosts().get(tmpWantIndex);
						// Buy links go to BuyLinkActivity through a static field instead of the
						// intent, and must be set before startActivity.
						BuyLinkActivity.buyLinksTmp = vo.getBuyLinks();
						Intent intent = new Intent(Thing2Activity.this, BuyLinkActivity.class);
						intent.putExtra("postID", (Integer)v.getTag());
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
					break;
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
    	
    }

	/**
	 * Builds a fresh page view; if building an Item throws, a plain empty View is returned so the
	 * adapter still has a page.
	 */
	private View popView(){
		View item = null;
		try{
			item = new Item(this);
		}catch (Throwable e) {
			item = new View(this);
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Scrollable page holding one Thing2Item; its item field stays null until initData runs, so
	 * callers reaching item.item first check the type.
	 */
	private class Item extends ScrollView{
		private Thing2Item item;
	    public Item(Context context){
	    	super(context);
	    	setVerticalScrollBarEnabled(false);
	    }
	    public void initData(int index, PostWithReply vo){
	    	// A post with a want request in progress is built in its busy state, so a page rebuilt
	    	// after swiping keeps that state.
	    	boolean isDoingAPI = isDoingAPI(index);
	    	item = Thing2Item.getItemFromXML(Thing2Activity.this, index, vo, clickListener, isDoingAPI);
	    	addView(item);
	    }
	}

	private class Thing2PagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Zero until the home page has loaded, so both pagers show nothing before the first
			// request succeeds.
			return ((thingHomePage!=null&&thingHomePage.getPosts()!=null)?thingHomePage.getPosts().size():0);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its own view, as instantiateItem returns the view it adds.
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		   @Override
		   public Object instantiateItem(View container, int position){
			   View item = null;
			   try{
				   item = popView();
				   // Positions past the current count return a view that is never added; on an
				   // exception a new empty page is returned instead.
				   if(position < getCount()){
					   if(Item.class.isInstance(item)){
						   Item _item = ((Item)item); 
						   _item.initData(position, thingHomePage.getPosts().get(position));
						   // Lets the item send messages such as the user-name lookup (what 2) to
						   // this activity's handler.
						   _item.item.setHandler(handler);
					   }
					   ((ViewPager) container).addView(item);
				   }
			   }catch (Throwable e) {
					item = popView();
					e.printStackTrace();
			   }
			   return item;
		   }

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
	

	/**
	 * Same fallback as popView, but builds a full-screen photo page.
	 */
	private View popView2(){
		View item = null;
		try{
			item = new BigPhotoItem(this);
		}catch (Throwable e) {
			item = new View(this);
			e.printStackTrace();
		}
		return item;
	}
	
	private class Thing2BigPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return ((thingHomePage!=null&&thingHomePage.getPosts()!=null)?thingHomePage.getPosts().size():0);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		   @Override
		   public Object instantiateItem(View container, int position){
			   View item = null;
			   try{
				   item = popView2();
				   if(position < getCount()){
					   if(BigPhotoItem.class.isInstance(item)){
						   BigPhotoItem _item = ((BigPhotoItem)item); 
						   // Big pages need only the photo URL of the post at that position.
						   _item.initData(thingHomePage.getPosts().get(position).getPhotoURL());
					   }
					   ((ViewPager) container).addView(item);
				   }
			   }catch (Throwable e) {
					item = popView2();
					e.printStackTrace();
			   }
			   return item;
		   }
		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private class PostOnPageChangeListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Updates the counter and arrows for the selected page; for example position 0 of 3 shows
		 * "1 / 3" with the left arrow hidden and the right one shown, and position 2 hides the
		 * right arrow. With no posts nothing changes, and a null thingHomePage is caught.
		 */
		@Override
		public void onPageSelected(int position) {
			try{
				int cc=thingHomePage.getPosts().size();
				if(cc>=1){
					curIndex = position;
					postIndex.setText((curIndex+1)+" / "+cc);
					if(position==0){
						toLeft.setVisibility(View.INVISIBLE);
					}else if(position>0){
						toLeft.setVisibility(View.VISIBLE);
					}
					if(position==cc-1){
						toRight.setVisibility(View.INVISIBLE);
					}else if(position<cc-1){
						toRight.setVisibility(View.VISIBLE);
					}
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
    }
    
    public void showAll(){
    	Log.e("woula", "-------- thing2 showAll 1 gc --------");
  	  	// Requests garbage collection before and after showing the items' content; showAll and
  	  	// hideAll only affect pages the pager currently holds as children.
  	  	System.gc();
  	  	try{
			int cc = postPager.getChildCount();
			for(int i=0; i<cc; i++){
				View v = postPager.getChildAt(i);
				if(Item.class.isInstance(v)){
					Item item = (Item)v; 
					item.item.showAll();
				}
			}
  	  	}catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- thing2 showAll 2 gc --------");
	  	System.gc();
	}

	public void hideAll(){
		Log.e("woula", "-------- thing2 hideAll 1 gc --------");
		try{
	  		int cc = postPager.getChildCount();
	  		for(int i=0; i<cc; i++){
	  			View v = postPager.getChildAt(i);
	  			if(Item.class.isInstance(v)){
	  				Item item = (Item)v; 
	  				item.item.hideAll();
	  			}
	  		}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- thing2 hideAll 2 gc --------");
	  	System.gc();
	}
	
	/**
	 * Background request handler: api() runs the network call selected by the request id, then
	 * apiSuccess or apiFail updates the UI. It reads and writes the activity's fields and keeps
	 * per-request results in its own fields.
	 */
	public class APIHandler extends WoulaAPI{
		
		private TinyUser findUser = null;
		
		private int srcDibitsID = -1; 
		
		private int wantIndex = -1;
		
		/**
		 * Returns this so the index can be set in the same expression that passes the handler to
		 * WoulaAPI.api.
		 */
		public APIHandler setWantIndex(int wantIndex) {
			this.wantIndex = wantIndex;
			return this;
		}

		@Override
		public void api() throws Throwable {
			switch(api){
			case API_THING_HOME_PAGE:
				// Formats the posts for the measured photo width, which is why loading waits for
				// that width to be known.
				thingHomePage = ThingApi.getHomePage(thingID);
				Thing2Item.format(Thing2Activity.this, thingHomePage.getPosts(), postPhotoWidth);
				break;
			case 2:
				findUser = SearchApi.findUserByUserName(findUserName);
				break;
			case API_THING_RE_WANT:
				// A valid index publishes a want forward of the post using the current user's
				// credentials; the returned id stays -1 when the index is out of range, and
				// apiSuccess then leaves the post unchanged.
				if(wantIndex>=0&&wantIndex<thing2PagerAdapter.getCount()){
					PublishPost publishPost = new PublishPost((short) 3200, "rewant", 
							thingHomePage.getPosts().get(wantIndex).getID(), null, null, null);
					srcDibitsID = PostApi.publishForward(UserAgent.getCurrentUser().getID(), 
							UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD(), publishPost);
				}
				break;
			case API_THING_DEL_WANT:
				// Unlike the want case, the index is used without a range check; an exception here
				// goes to apiFail.
				PostApi.cancelForward(thingHomePage.getPosts().get(wantIndex).getID(), (short) 3200, 
						UserAgent.getCurrentUser().getID(), UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
				break;
			}
		}
		
		@Override
		public void apiSuccess() {
			Log.e(LogTag, "-------- apiSuccess ");
			try{
				switch(api){
				case API_THING_HOME_PAGE:
					// An empty or missing post list leaves the pagers empty and the title blank.
					if((thingHomePage!=null&&thingHomePage.getPosts()!=null&&thingHomePage.getPosts().size()>0)){
						thingName.setText(thingHomePage.getThingName());
						thing2PagerAdapter.notifyDataSetChanged();
						thing2BigPagerAdapter.notifyDataSetChanged();
						// Sets up the counter and arrows for the first page directly, as no page
						// change has been reported yet.
						postOnPageChangeListener.onPageSelected(0);
            	    }
					break;
				case 2:
					if(findUser!=null){
						Intent intent1 = new Intent(activity, IActivity.class);
						intent1.putExtra("userID", findUser.getID().intValue());
						activity.startActivity(intent1);
						activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	            	}
					break;
				case API_THING_RE_WANT:
					// Sets the cached post as wanted and raises its count by one, e.g. 4 becomes
					// 5, then clears the page's busy state; the toast and
					// IActivity.notifi_init_post run even when the index was out of range.
					if(wantIndex>=0&&wantIndex<thing2PagerAdapter.getCount()&&srcDibitsID!=-1){
						PostWithReply vo = thingHomePage.getPosts().get(wantIndex);
						vo.setIsReWanted(true);
						vo.setReWantCount(vo.getReWantCount()+1);
						wantAPIDone(wantIndex);
					}
					if(isDoingAPI(wantIndex)) wantApiIndex.remove(Integer.valueOf(wantIndex));
					IActivity.notifi_init_post();
					Toast.makeText(activity, "已添加到\"我想要\"", Toast.LENGTH_SHORT).show();
					break;
				case API_THING_DEL_WANT:
					if(wantIndex>=0&&wantIndex<thing2PagerAdapter.getCount()){
						PostWithReply vo = thingHomePage.getPosts().get(wantIndex);
						vo.setIsReWanted(false);
						vo.setReWantCount(vo.getReWantCount()-1);
						wantAPIDone(wantIndex);
					}
					if(isDoingAPI(wantIndex)) wantApiIndex.remove(Integer.valueOf(wantIndex));
					IActivity.notifi_init_post();
					Toast.makeText(activity, "已从\"我想要\"中移除", Toast.LENGTH_SHORT).show();
					break;
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void apiFail() {
			try{
				switch(api){
				case 2:
					// Only the lookup case calls the base failure handling before showing the
					// not-found toast.
					super.apiFail();
					if(findUser==null){
						Toast.makeText(activity, "找不到 \""+findUserName+"\"，也许TA已经改名字啦!", Toast.LENGTH_SHORT).show();
	            	}
					break;
				case API_THING_RE_WANT:
				case API_THING_DEL_WANT:
					System.out.println("apiError: "+apiError.getMessage().indexOf("=9013"));
					// "=9013" marks a conflict: the server state differs, so flip the local state
					if(wantIndex>=0&&wantIndex<thing2PagerAdapter.getCount()&&apiError.getMessage().indexOf("=9013")>-1){
						PostWithReply vo = thingHomePage.getPosts().get(wantIndex);
						int tmpVal = vo.getReWantCount();
						// Flips the cached state in place of the failed change, e.g. wanted with
						// count 5 becomes not wanted with count 4. Other errors leave the post as
						// it was, and both paths clear the busy state.
						vo.setReWantCount(tmpVal+(vo.getIsReWanted()?-1:1));
						vo.setIsReWanted(vo.getIsReWanted()?false:true);
						Toast.makeText(activity, "\"我想要\"操作冲突,数据已更新！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(activity, "\"我想要\"操作请求处理失败！", Toast.LENGTH_SHORT).show();
					}
					wantAPIDone(wantIndex);
					if(isDoingAPI(wantIndex)) wantApiIndex.remove(Integer.valueOf(wantIndex));
					break;
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the busy state on the pager child showing that post index; pages not currently held
	 * by the pager are skipped and pick up state when rebuilt.
	 */
	private void wantAPIDone(int wantIndex){
		try{
			int cc = postPager.getChildCount();
			for(int i=0; i<cc; i++){
				View v = postPager.getChildAt(i);
				if(Item.class.isInstance(v)){
					Item item = (Item)v; 
					if(item.item.index==wantIndex){
						item.item.setApiWanting(false);
						break;
					}
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the busy state on the pager child showing that post index, stopping at the first match.
	 */
	private void wantAPIDoing(int wantIndex){
		try{
			int cc = postPager.getChildCount();
			for(int i=0; i<cc; i++){
				View v = postPager.getChildAt(i);
				if(Item.class.isInstance(v)){
					Item item = (Item)v; 
					if(item.item.index==wantIndex){
						item.item.setApiWanting(true);
						break;
					}
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search of wantApiIndex; the int is compared with each unboxed Integer, so a null
	 * entry would throw.
	 */
	private boolean isDoingAPI(int index){
		boolean b = false;
		for(Integer idx : wantApiIndex){
			if(index==idx){
				b=true;
				break;
			}
		}
		return b;
	}
}
