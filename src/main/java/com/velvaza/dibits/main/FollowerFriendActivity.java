/*
 * Shows two pull-to-refresh lists for the user named in the intent, one of followers and one of
 * friends, switched by two tabs. onCreate builds both XListViews with one adapter class
 * parameterised by list type, then starts a combined first load. Later requests come from three
 * places: pull-to-refresh reloads a list from its first entry, the footer row appends the next
 * page of 20, and each row's follow button flips the following flag locally, then calls the
 * server. Every request goes through an APIHandler, whose api() fills temporary lists and whose
 * apiSuccess merges them into the shared followerList and friendList, updates the hasMore and
 * isLoadingMore flags and notifies the adapters. onPause and onResume post delayed messages that
 * hide and restore the content of the visible rows.
 */
package com.velvaza.dibits.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.FollowerFriendItem;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.user.UserRelationBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class FollowerFriendActivity extends WoulaActivity{
	public static final String LogTag = "woula.followerfriend";
	
	/**
	 * Request codes passed to WoulaAPI.api and switched on in APIHandler. Codes 1 to 3 load or
	 * append pages, 8 and 9 reload a list from its first entry, 4 and 5 add or delete a relation
	 * from a follower row, and 6 and 7 do the same from a friend row.
	 */
	public static final int API_LIST_FOLLOWER_FRIEND = 1;
	public static final int API_LIST_FOLLOWER = 2;
	public static final int API_LIST_FRIEND = 3;
	public static final int API_ADD_FRIEND = 4;
	public static final int API_DEL_FRIEND = 5;
	public static final int API_ADD_FRIEND2 = 6;
	public static final int API_DEL_FRIEND2 = 7;
	public static final int API_LIST_FOLLOWER2 = 8;
	public static final int API_LIST_FRIEND2 = 9;
	
	private WoulaAPI.APIProgressBar apiProgressBar;
	/**
	 * Shared by both adapters and APIHandler. Paging appends rows and refresh replaces them, and a
	 * row's index here is what HitType stores.
	 */
	private List<UserRelationBean> followerList = new ArrayList<UserRelationBean>();
	private List<UserRelationBean> friendList = new ArrayList<UserRelationBean>();
	/**
	 * The user whose relations are listed, read from the UserID extra; Integer.MIN_VALUE means the
	 * extra was absent.
	 */
	private int userID;
	
	public static final String UserID = "userID";
	
	/**
	 * The most recently started request, which back() cancels. Each new request overwrites it, so
	 * only the last one started can be cancelled.
	 */
	private WoulaAPI api;
	private ViewSwitcher followerFriendViewSwitcher;
	private XListView followerListView;
	private XListView friendListView;
	private BaseAdapter followerAdapter;
	private BaseAdapter friendAdapter;
	private XListView.SimpleIXListViewListener iXListViewListener1;
	private XListView.SimpleIXListViewListener iXListViewListener2;
	private ClickListener clickListener;
	
	/**
	 * When true, the matching adapter reports one extra row, the load-more footer. It is set only
	 * when a page came back full.
	 */
	private boolean hasMoreFollowers = false;
	private boolean hasMoreFriends = false;
	/**
	 * Blocks a second load-more request for the same list while one is in flight; apiSuccess and
	 * apiFail clear it.
	 */
	private boolean isLoadingMoreFollowers = false;
	private boolean isLoadingMoreFriends = false;
	
	/**
	 * Selected tab: 0 for followers and 1 for friends, matching the ViewSwitcher child index.
	 */
	private int curPage;
	/**
	 * List types used by the adapters, HitType and the footer tag to choose between followerList
	 * and friendList.
	 */
	public static final int TYPE_TO_FOLLOWER = 1;
	public static final int TYPE_TO_FRIEND = 2;
	
	public FollowerFriendActivity() {
		// Pull-to-refresh reloads the follower list from its first entry and passes no progress
		// bar, unlike the first load in onCreate.
		iXListViewListener1 = new XListView.SimpleIXListViewListener(this) {
			@Override
			public void onRefresh() {
				api = WoulaAPI.api(new APIHandler(), FollowerFriendActivity.this, API_LIST_FOLLOWER2, null);
			}
	    };
	    iXListViewListener2 = new XListView.SimpleIXListViewListener(this) {
			@Override
			public void onRefresh() {
				api = WoulaAPI.api(new APIHandler(), FollowerFriendActivity.this, API_LIST_FRIEND2, null);
			}		
		};
		// It is only handed to requests started after setContentView, so findViewById is valid
		// here even though the object is created in the constructor.
		apiProgressBar = new WoulaAPI.APIProgressBar() {
			@Override
			public void showProgressBar() {
				findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void hideProgressBar() {
				findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.follower_friend_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobclickAgent.onEvent(FollowerFriendActivity.this, "FollowerFriend", "enterPage");
		
		GlobalVariable.setActivity(this);
		// Integer.MIN_VALUE marks a missing extra; the activity then shows a toast and finishes.
		userID = this.getIntent().getIntExtra(UserID, Integer.MIN_VALUE);
		if (userID == Integer.MIN_VALUE) {
			Log.e(LogTag, "userID is error.");
			Toast.makeText(this, this.getString(R.string.wrong_user_id_please_check), 
					Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// Start on the follower tab, which is child 0 of the ViewSwitcher.
		curPage = 0;
		followerFriendViewSwitcher = (ViewSwitcher) findViewById(R.id.followerFriendViewSwitcher);
		followerListView = (XListView) findViewById(R.id.followerList);
		friendListView = (XListView) findViewById(R.id.friendList);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		followerAdapter = new FollowerFriendListAdapter(inflater, TYPE_TO_FOLLOWER);
		// Loading more by pulling is off; further pages come from the footer row, which the
		// adapter adds when hasMore is set.
		followerListView.setPullRefreshEnable(true);
		followerListView.setAdapter(followerAdapter);
		followerListView.setPullLoadEnable(false);
		followerListView.setXListViewListener(iXListViewListener1);
		friendAdapter = new FollowerFriendListAdapter(inflater, TYPE_TO_FRIEND);
		friendListView.setPullRefreshEnable(true);
		friendListView.setAdapter(friendAdapter);
		friendListView.setPullLoadEnable(false);
		friendListView.setXListViewListener(iXListViewListener2);
		
		clickListener = new ClickListener();
		// One listener serves the overlay, both tabs, and the row and footer clicks routed through
		// ClickListener.
		findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
		findViewById(R.id.to_follower).setOnClickListener(clickListener);
		findViewById(R.id.to_friend).setOnClickListener(clickListener);
		
		// The first load fetches the first page of both lists in one request and shows the
		// progress overlay.
		api = WoulaAPI.api(new APIHandler(), this, API_LIST_FOLLOWER_FRIEND, apiProgressBar);
	}
	
	public void back(View view) {
		try {
			// Any Throwable from cancel is printed, so finish still runs.
			api.cancel(true);
		} catch (Throwable t) {t.printStackTrace();}
		finish();
	}
	
	/**
	 * Message codes handled only by this handler; onPause and onResume post them with a 20 ms
	 * delay.
	 */
	private static final int ACTION_SHOW_ALL = 0x7FFFFFFE;
	private static final int ACTION_HIDE_ALL = 0x7FFFFFFD;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_SHOW_ALL:
				showAll();
				break;
				
			case ACTION_HIDE_ALL:
				hideAll();
				break;
				
			default:
				break;
			}
		}
		
	};
	private boolean isFirstResume = true;
	
	@Override
	protected void onResume() {
		super.onResume();
		// the first resume directly follows onCreate, nothing has been hidden yet
		if (!isFirstResume) {
			// Restores row content after returning to the activity; this pairs with the hide
			// posted in onPause.
			handler.sendEmptyMessageDelayed(ACTION_SHOW_ALL, 20);
		}
		isFirstResume = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.sendEmptyMessageDelayed(ACTION_HIDE_ALL, 20);
	}
	
	// restores the content of the item views currently shown in both lists
	public void showAll() {
		Log.e("woula", "-------- ff showAll 1 gc --------");
		System.gc();
		
		try {
			// Only the child views currently attached to each list are visited. The load-more
			// footer is not a FollowerFriendItem, so the isInstance check skips it.
			int cc = followerListView.getChildCount();
			for (int i=0; i<cc; i++) {
				Class c = FollowerFriendItem.class;
	            View v = followerListView.getChildAt(i);
	            if (c.isInstance(v)) {
	            	FollowerFriendItem item = (FollowerFriendItem) v;
			    	item.showAll();
	            }
			}
			
			cc = friendListView.getChildCount();
			for (int i=0; i<cc; i++) {
				Class c = FollowerFriendItem.class;
	            View v = friendListView.getChildAt(i);
	            if (c.isInstance(v)) {
	            	FollowerFriendItem item = (FollowerFriendItem) v;
			    	item.showAll();
	            }
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		Log.e("woula", "-------- ff showAll 2 gc --------");
		System.gc();
	}
	
	/**
	 * Counterpart of showAll, reached from onPause through the handler. It tells every visible
	 * item row in both lists to hide its content.
	 */
	public void hideAll() {
		Log.e("woula", "-------- ff hideAll 1 gc --------");
		
		try {
			int cc = followerListView.getChildCount();
			for (int i=0; i<cc; i++) {
				Class c = FollowerFriendItem.class;
	            View v = followerListView.getChildAt(i);
	            if (c.isInstance(v)) {
	            	FollowerFriendItem item = (FollowerFriendItem) v;
			    	item.hideAll();
	            }
			}
			
			cc = friendListView.getChildCount();
			for (int i=0; i<cc; i++) {
				Class c = FollowerFriendItem.class;
	            View v = friendListView.getChildAt(i);
	            if (c.isInstance(v)) {
	            	FollowerFriendItem item = (FollowerFriendItem) v;
			    	item.hideAll();
	            }
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		
		Log.e("woula", "-------- ff hideAll 2 gc --------");
		System.gc();
	}
	
	/**
	 * One class backs both lists; mtype picks whether it reads followerList or friendList and the
	 * matching hasMore and isLoadingMore flags.
	 */
	private final class FollowerFriendListAdapter extends BaseAdapter {
		private LayoutInflater minflater;
		private int mtype;
		
		public FollowerFriendListAdapter(LayoutInflater inflater, int type) {
			minflater = inflater;
			mtype = type;
		}

		@Override
		public int getCount() {
			// The row count is the list size plus one footer row when more pages exist. For
			// example, 20 followers with hasMoreFollowers set gives 21 rows, and position 20 is
			// the footer.
			int num = 0;
			switch(mtype) {
			case TYPE_TO_FOLLOWER:
				num = followerList.size();
				if (hasMoreFollowers)
					num += 1;
				break;
				
			case TYPE_TO_FRIEND:
				num = friendList.size();
				if (hasMoreFriends)
					num += 1;
				break;
			}

			return num;
		}

		/**
		 * Items and ids are not used; clicks find their row through the HitType tag instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView may be a recycled footer or a recycled item row, so each branch checks
			// which kind it is before reusing it.
			View view = convertView;
			UserRelationBean vo = null;
			
			switch(mtype) {
			case TYPE_TO_FOLLOWER:
				// The position just past the data is the footer. A recycled footer is recognised
				// by its progress bar, whose tag holds the ToLoadMoreView, and only its loading
				// state is refreshed.
				if (hasMoreFollowers && position == followerList.size()) {
					if (view != null && view.findViewById(R.id.loadMoreProgressBar) != null) {
						((ToLoadMoreView) view.findViewById(R.id.loadMoreProgressBar).getTag()).initData(
								isLoadingMoreFollowers);
						return view;
					} else {
						// mtype is passed along here; loadMore later switches on the view's
						// Integer tag using the same type constants.
						view = new ToLoadMoreView(minflater, clickListener, 
								isLoadingMoreFollowers, mtype).getView();
						return view;
					}						
				} else {
					vo = followerList.get(position);
				}
				break;
				
			case TYPE_TO_FRIEND:
				if (hasMoreFriends && position == friendList.size()) {
					if (view != null && view.findViewById(R.id.loadMoreProgressBar) != null) {
						((ToLoadMoreView) view.findViewById(R.id.loadMoreProgressBar).getTag()).initData(
								isLoadingMoreFriends);
						return view;
					} else {
						view = new ToLoadMoreView(minflater, clickListener, 
								isLoadingMoreFriends, mtype).getView();
						return view;
					}						
				} else {
					vo = friendList.get(position);
				}
				break;
			}

			FollowerFriendItem ff;
			// A recycled footer is not a FollowerFriendItem, so a fresh row is inflated in its
			// place. init and its HitType run only for newly inflated rows, while initData
			// receives the current position on every call.
			if (view == null || !FollowerFriendItem.class.isInstance(view)) {
				ff = (FollowerFriendItem) minflater.inflate(R.layout.follower_friend_view_item, null);
				ff.init(clickListener, new HitType(mtype, position));
			} else {
				ff = (FollowerFriendItem) view;
			}
			
			ff.initData(vo, mtype, position);
			view = ff;
			
			return view;
		}
	}
	
	/**
	 * Tag carried by a row's clickable views. It holds which list and which index, so
	 * ClickListener can look up the bean in followerList or friendList.
	 */
	public static class HitType {
		int type;
		int index;
		
		public HitType(int type, int index) {
			this.type = type;
			this.index = index;
		}
		
		public void setType(int type, int index) {
			this.type = type;
			this.index = index;
		}
		
		@Override
		public String toString() {
			return "[hit] type: " + type + " index: " + index;
		}
	}
	
	/**
	 * Handles tab switching, opening a user's page and the follow toggle, and handles footer taps
	 * through ToLoadingMore.
	 */
	private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore{

		@Override
		public void onClick(View v) {
			UserRelationBean vo = null;
			
			switch(v.getId()) {
			case R.id.to_follower:
				// Nothing happens when this tab is already shown, so repeated taps don't replay
				// the animation.
				if (curPage != 0) {
					curPage = 0;
					findViewById(R.id.to_follower_selected).setVisibility(View.VISIBLE);
					findViewById(R.id.to_friend_selected).setVisibility(View.INVISIBLE);
					
					// Returning to followers slides right; going to friends slides left.
					followerFriendViewSwitcher.setInAnimation(FollowerFriendActivity.this, R.anim.push_right_in);
					followerFriendViewSwitcher.setOutAnimation(FollowerFriendActivity.this, R.anim.push_right_out);
					followerFriendViewSwitcher.setDisplayedChild(0);
				}
				break;
				
			case R.id.to_friend:
				if (curPage != 1) {
					curPage = 1;
					findViewById(R.id.to_follower_selected).setVisibility(View.INVISIBLE);
					findViewById(R.id.to_friend_selected).setVisibility(View.VISIBLE);
					
					followerFriendViewSwitcher.setInAnimation(FollowerFriendActivity.this, R.anim.push_left_in);
					followerFriendViewSwitcher.setOutAnimation(FollowerFriendActivity.this, R.anim.push_left_out);
					followerFriendViewSwitcher.setDisplayedChild(1);
				}
				break;
			
			case R.id.hitBgUser:
				// The tag is the HitType set on the row, and its index addresses the list of its
				// type.
				HitType hitType = (HitType) v.getTag();
				switch(hitType.type) {
				case TYPE_TO_FOLLOWER: 
					vo = followerList.get(hitType.index);
	    			break;
					
				case TYPE_TO_FRIEND: 
					vo = friendList.get(hitType.index);
	    			break;
				}
				
				// Opens the tapped user's page using the same UserID extra key that this activity
				// reads.
				Intent intent = new Intent(FollowerFriendActivity.this, IActivity.class);
				intent.putExtra(UserID, vo.getUserID());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
				
			case R.id.followerFriend:
				// When this returns true, the tap is consumed and no relation is changed.
				if (ToSeeHandler.isToSeeAndHandler(FollowerFriendActivity.this))
					break;

				hitType = (HitType) v.getTag();
				api = new APIHandler();
				switch(hitType.type) {
				case TYPE_TO_FOLLOWER:
					vo = followerList.get(hitType.index);
					// Following is flipped on the bean before the request starts, so the row shows
					// the new state once apiSuccess notifies the adapter. A true flag becomes
					// false with a delete, and a false flag becomes true with an add; whether the
					// user follows back does not change which request is chosen.
					if (vo.getFollow_me()) {// follow me，需要检查following
						// 彼此关注
						if(vo.getFollowing()) {
							vo.setFollowing(false);// afterDelete
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_DEL_FRIEND, apiProgressBar);
						} else {
							vo.setFollowing(true);// afterFollow
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_ADD_FRIEND, apiProgressBar);
						}
					} else {// not follow me，只有检查following
						// 只关注而非彼此关注
						if(vo.getFollowing()) {//true,需要变成false，同时删除
							vo.setFollowing(false);// afterDelete
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_DEL_FRIEND, apiProgressBar);
						} else {//false，需要变成true，同时添加
							vo.setFollowing(true);// afterFollow
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_ADD_FRIEND, apiProgressBar);
						}
					}
	    			break;
					
				// Friend rows use codes 6 and 7, so apiSuccess redraws the friend adapter and
				// calls IActivity's post notifier instead of its fans notifier.
				case TYPE_TO_FRIEND: 
					if (ToSeeHandler.isToSeeAndHandler(FollowerFriendActivity.this))
						break;
					
					vo = friendList.get(hitType.index);
					if (vo.getFollow_me()) {// follow me，需要检查following
						// 彼此关注
						if(vo.getFollowing()) {
							vo.setFollowing(false);
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_DEL_FRIEND2, apiProgressBar);
						} else {
							vo.setFollowing(true);
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_ADD_FRIEND2, apiProgressBar);
						}
					} else {// not follow me，只有检查following
						// 只关注而非彼此关注
						if(vo.getFollowing()) {
							vo.setFollowing(false);
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_DEL_FRIEND2, apiProgressBar);
						} else {
							vo.setFollowing(true);
							api = WoulaAPI.api(new APIHandler().param(vo.getUserID()), 
									FollowerFriendActivity.this, API_ADD_FRIEND2, apiProgressBar);
						}
					}
	    			break;
				}
				break;
			}
		}

		@Override
		public void loadMore(View view) {
			// The footer view's tag is read as the list type. The loading flag is set before the
			// request, so a second tap is ignored until apiSuccess or apiFail clears it.
			switch((Integer)view.getTag()) {
			case(TYPE_TO_FOLLOWER): {
				if (!isLoadingMoreFollowers) {
					isLoadingMoreFollowers = true;
					api = WoulaAPI.api(new APIHandler(), FollowerFriendActivity.this, API_LIST_FOLLOWER, null);
				}
				break;
			}
			
			case(TYPE_TO_FRIEND): {
				if (!isLoadingMoreFriends) {
					isLoadingMoreFriends = true;
					api = WoulaAPI.api(new APIHandler(), FollowerFriendActivity.this, API_LIST_FRIEND, null);
				}
				break;
			}
			
			}
		}
		
	}
	
	/**
	 * api() runs the server calls and keeps their results in the TMP lists. apiSuccess merges
	 * those into the shared lists and refreshes the views, while apiFail only resets flags and
	 * stops refresh headers.
	 */
	private class APIHandler extends WoulaAPI {
		private List<UserRelationBean> followerListTMP;
		private List<UserRelationBean> friendListTMP;
		/**
		 * Page size: a page that returns this many rows means another page may exist.
		 */
		private static final int maxResult = 20;// get每页的数据个数

		@Override
		public void api() throws Throwable {
			// Here api is the request code inherited from WoulaAPI, which shadows the activity's
			// api field of the same name.
			switch(api) {
			case (API_LIST_FOLLOWER_FRIEND): {
				// The start index is 1-based. With 20 followers already held, the next page is
				// requested from index 21 for up to 20 rows.
				followerListTMP = UserRelationApi.getUserFollowers(userID, 
						UserAgent.getCurrentUser().getID(),
						followerList.size()+1, maxResult);
				friendListTMP = UserRelationApi.getUserFriends(
						userID,
						UserAgent.getCurrentUser().getID(),
						friendList.size()+1, maxResult);
				break;
			}
			
			case (API_LIST_FOLLOWER): {
				followerListTMP = UserRelationApi.getUserFollowers(userID, 
						UserAgent.getCurrentUser().getID(),
						followerList.size()+1, maxResult);
				break;
			}
			
			case (API_LIST_FRIEND): {
				friendListTMP = UserRelationApi.getUserFriends(
						userID,
						UserAgent.getCurrentUser().getID(),
						friendList.size()+1, maxResult);
				break;
			}
			
			case (API_ADD_FRIEND): {
				// param holds the target user's id, set with param() when the request was started.
				// The current user's id, email and password are sent with it.
				UserRelationApi.addFriend((Integer)param, UserAgent.getCurrentUser().getID(), 
						UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
				break;
			}
			
			case (API_DEL_FRIEND): {
				UserRelationApi.deleteFriend((Integer)param, UserAgent.getCurrentUser().getID(),
						UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
				break;
			}
			
			case (API_ADD_FRIEND2): {
				UserRelationApi.addFriend((Integer)param, UserAgent.getCurrentUser().getID(), 
						UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
				break;
			}
			
			case (API_DEL_FRIEND2): {
				UserRelationApi.deleteFriend((Integer)param, UserAgent.getCurrentUser().getID(),
						UserAgent.getCurrentUser().getEmail(), UserAgent.getCurrentUser().getPWD());
				break;
			}
			
			case (API_LIST_FOLLOWER2): {
				// A refresh always asks from index 1, however many rows are already loaded.
				followerListTMP = UserRelationApi.getUserFollowers(userID, 
						UserAgent.getCurrentUser().getID(),
						1, maxResult);
				break;
			}
			
			case (API_LIST_FRIEND2): {
				friendListTMP = UserRelationApi.getUserFriends(
						userID,
						UserAgent.getCurrentUser().getID(),
						1, maxResult);
				break;
			}
			}
		}
		
		@Override
		public void apiSuccess() {
			try {
			switch(api) {
			case (API_LIST_FOLLOWER_FRIEND): {
				// hasMore is recomputed from the returned page: 20 rows sets it, while 7 rows or a
				// null result clears it and drops the footer.
				hasMoreFollowers = false;
				if (followerListTMP != null) {
					followerList.addAll(followerListTMP);
					if (followerListTMP.size() >= maxResult)
						hasMoreFollowers = true;// 假设每次可以获取的最大个数为maxResult，如果返回的数量达到最大，那么说明可以继续加载更多。
				}
				
				hasMoreFriends = false;
				if (friendListTMP != null) {
					friendList.addAll(friendListTMP);
					if (friendListTMP.size() >= maxResult)
						hasMoreFriends = true;
				}
				
				followerAdapter.notifyDataSetChanged();
				friendAdapter.notifyDataSetChanged();
				
				// Both refresh headers are stopped and stamped with the current refresh time.
				followerListView.stopRefresh();
				followerListView.setRefreshTime(iXListViewListener1.getRefreshTimeFormat());
				iXListViewListener1.refreshTime();
				
				friendListView.stopRefresh();
				friendListView.setRefreshTime(iXListViewListener2.getRefreshTimeFormat());
				iXListViewListener2.refreshTime();
				break;
			}
			
			case (API_LIST_FOLLOWER): {
				hasMoreFollowers = false;
				if (followerListTMP != null) {
					followerList.addAll(followerListTMP);
					if (followerListTMP.size() >= maxResult)
						hasMoreFollowers = true;// 假设每次可以获取的最大个数为maxResult，如果返回的数量达到最大，那么说明可以继续加载更多。
				}
				
				// Clearing the flag lets the footer start the next page.
				isLoadingMoreFollowers = false;
				followerAdapter.notifyDataSetChanged();
				break;
			}
			
			case (API_LIST_FRIEND): {
				hasMoreFriends = false;
				if (friendListTMP != null) {
					friendList.addAll(friendListTMP);
					if (friendListTMP.size() >= maxResult)
						hasMoreFriends = true;
				}
				
				isLoadingMoreFriends = false;
				friendAdapter.notifyDataSetChanged();
				break;
			}
			
			// The bean's following flag was already flipped in onClick, so this only redraws the
			// follower rows and tells IActivity to reload its fans.
			case (API_ADD_FRIEND): case (API_DEL_FRIEND): {
				followerAdapter.notifyDataSetChanged();
				IActivity.notifi_init_fans();
				break;
			}
			
			case (API_ADD_FRIEND2): case (API_DEL_FRIEND2): {
				friendAdapter.notifyDataSetChanged();
				IActivity.notifi_init_post();
				break;
			}
			
			// A refresh replaces the list only when a result came back. A null result keeps the
			// old rows but still clears hasMoreFollowers.
			case (API_LIST_FOLLOWER2): {
				hasMoreFollowers = false;
				if (followerListTMP != null) {
					followerList.clear();
					followerList.addAll(followerListTMP);
					if (followerListTMP.size() >= maxResult)
						hasMoreFollowers = true;// 假设每次可以获取的最大个数为maxResult，如果返回的数量达到最大，那么说明可以继续加载更多。
				}
				
				followerAdapter.notifyDataSetChanged();
				
				followerListView.stopRefresh();
				followerListView.setRefreshTime(iXListViewListener1.getRefreshTimeFormat());
				iXListViewListener1.refreshTime();
				break;
			}
			
			case (API_LIST_FRIEND2): {
				hasMoreFriends = false;
				if (friendListTMP != null) {
					friendList.clear();
					friendList.addAll(friendListTMP);
					if (friendListTMP.size() >= maxResult)
						hasMoreFriends = true;
				}
				
				friendAdapter.notifyDataSetChanged();
				
				friendListView.stopRefresh();
				friendListView.setRefreshTime(iXListViewListener2.getRefreshTimeFormat());
				iXListViewListener2.refreshTime();
				break;
			}
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		}
		
		@Override
		public void apiFail() {
			// After the base handling, this resets the loading flag so the footer can retry, or
			// stops the pull-to-refresh header. Other request codes get nothing further here.
			super.apiFail();
			
			try {
			switch(api) {
			case (API_LIST_FOLLOWER): {
				isLoadingMoreFollowers = false;
				break;
			}
			
			case (API_LIST_FRIEND): {
				isLoadingMoreFriends = false;
				break;
			}
			
			case (API_LIST_FOLLOWER2): {
				followerListView.stopRefresh();
				break;
			}
			
			case (API_LIST_FRIEND2): {
				friendListView.stopRefresh();
				break;
			}
			}
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
