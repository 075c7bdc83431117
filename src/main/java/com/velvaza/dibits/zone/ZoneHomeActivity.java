/*
 * Runs the hobby-zone tab: a home list of zone covers, a three-tab search panel for tags, things
 * and users, and a per-zone page with a featured view, a post waterfall and a post feed. Each
 * network call is a fresh APIHandler task named by an API_* code. Its doInBackground fills the
 * handler's own *TMP fields, and onPostExecute merges them into the activity's shared lists and
 * adapters on the UI thread. The flags isAnimationing, isSearching and isZoneing stop back(),
 * doSearch() and hitZone() from starting while another transition is running or is already open.
 * zoneIndex picks the zone that every zone-page request and doCamera() read. showAll() and
 * hideAll() are queued from onResume and onPause through the handler.
 */
package com.velvaza.dibits.zone;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.OnePostHomeActivity;
import com.velvaza.dibits.main.TagOneActivity;
import com.velvaza.dibits.main.ThingActivity;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits.main.ToLoadMoreView.ToLoadingMore;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.WoulaWaterfallView;
import com.velvaza.dibits.main.WoulaWaterfallView.WaterfallListener;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.api.TagApi;
import com.velvaza.dibits2.client.api.ZoneApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.tag.TagsHomePage;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.velvaza.dibits2.client.entity.user.User4Search;
import com.velvaza.dibits2.client.entity.zone.HobbyZone;
import com.velvaza.dibits2.client.entity.zone.ZoneHome;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.OnXScrollListener;
import me.maxwin.view.XListView.SimpleIXListViewListener;

public class ZoneHomeActivity extends WoulaActivity {
	public static final String LogTag = "woula.zone";

	/**
	 * Message codes for the handler below, posted from the search slide animations.
	 */
	private static final int ANIMATION_DOWN = -1;
	private static final int ANIMATION_UP = -2;
	private static final int ANIMATION_DOWN_2 = -3;

	private View backBtn;
	private View searchBtn, cameraBtn;
	/**
	 * isAnimationing is set while a slide runs, and back(), doSearch() and hitZone() return early
	 * while it is set. isSearching and isZoneing record which panel is open, and back() uses
	 * isSearching to pick its reverse animation. isWallShow records whether the trends tab should
	 * show the waterfall (true) or the feed list (false).
	 */
	@SuppressWarnings("unused")
	private boolean isAnimationing = false, isWallShow = false,
			isSearching = false, isZoneing = false;

	private RelativeLayout zoneHomeView;
	private TextView zoneName;
	private XListView zoneHomeListView;

	private ScrollView zoneOneScrollView;
	private RelativeLayout zoneOneWallView;
	private XListView zoneOneListView;

	private ZoneOneItem zoneOneItem;

	private View zone_one_bar, zone_one_star_view, zone_one_trends_view;
	private Button zone_one_star, zone_one_trends;

	private WoulaWaterfallView waterfallView;
	/**
	 * isinitWaterfall makes the next waterfall result clear the view before adding posts.
	 * isLoadingHobbyPosts keeps two waterfall requests from overlapping. hasMoreHobbyPosts is true
	 * only after a page came back full, that is with maxResult2 posts.
	 */
	private boolean isinitWaterfall = false, isLoadingHobbyPosts = false,
			hasMoreHobbyPosts = true;
	/**
	 * Running count of waterfall posts loaded for the open zone. The next page is requested from
	 * apiIndex+1. For example, a first page of 36 gives 36, so the next request starts at 37, and
	 * a second full page brings it to 72.
	 */
	private int apiIndex = 0;
	private LinearLayout tagHobbyTopTextView;
	private TextView tagHobbyTextView;
	private String tagHobbyText;
	private WaterfallListener waterfallListener = new WaterfallListener(this) {
		// Load-more calls that come less than MinMoreTime (2000 ms) after the last refresh or
		// load-more are dropped. For example, a refresh at t=10000 makes a load-more at t=11500 do
		// nothing, while one at t=12000 goes through.
		private long lastMoreTime = 0, MinMoreTime = 2000;
		
		@Override
		public void itemClick(Post post) {
			try {
				// isDowning is true only once a search or zone transition has finished, so a tap
				// during the slide does not open a post.
				if (isDowning) {
					Log.e(LogTag, "itemClick: " + post.getDibitsID());
					Intent intent = new Intent(ZoneHomeActivity.this,
							OnePostHomeActivity.class);
					intent.putExtra("postID", post.getID());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onRefresh() {
			try {
				// A refresh needs a selected zone that still exists in zoneHomeList, because the
				// LIST_1 request reads zoneHomeList.get(zoneIndex).
				if (!isLoadingHobbyPosts && zoneIndex >= 0
						&& zoneHomeList.size() > zoneIndex) {
					// Marks the result to reset the waterfall, so the fresh page replaces the old
					// posts instead of being appended. The offset also starts again from zero.
					isinitWaterfall = true;
					apiIndex = 0;
					api = new APIHandler();
					api.apiExecute(API_ZONE_ONE_LIST_1);
					lastMoreTime = System.currentTimeMillis();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadMore() {
			try {
				long tmp = System.currentTimeMillis();
				if (tmp-lastMoreTime>=MinMoreTime) {
					// Loads more only when the main activity's current tab tag is "TAG", no load
					// is running, the last page was full and the zone index is valid.
					if (!isLoadingHobbyPosts && hasMoreHobbyPosts
							&& MainActivity.tabhost.getCurrentTabTag()
									.equals("TAG")
							&& zoneIndex >= 0
							&& zoneHomeList.size() > zoneIndex) {
						lastMoreTime = tmp;
						api = new APIHandler();
						api.apiExecute(API_ZONE_ONE_MORE_1);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	private PostBugListAdapter zoneOnePostBugListAdapter;
	/**
	 * Backs PostBugListAdapter. Adapter position 0 is a header row, so row n of the list shows
	 * zoneOneList2.get(n - 1).
	 */
	private List<PostWithReply> zoneOneList2 = new ArrayList<PostWithReply>();
	private BugOnScrollListener zoneOneBugOnScrollListener;
	/**
	 * isStop2 is passed to each feed item while binding, and BugOnScrollListener sets it to false
	 * during touch scrolls and flings. hasMore2 is true when the last full load returned at least
	 * maxResult (20) posts. isLoadingMore2 and isRefreshing2 keep feed requests from overlapping.
	 */
	private boolean isStop2 = true, isLoadingMore2 = false, hasMore2,
			isRefreshing2 = false;
	private SimpleIXListViewListener iXListViewListener2 = new SimpleIXListViewListener(this) {

		@Override
		public void onRefresh() {
			try {
				// isRefreshing2 is cleared in onPostExecute for API_ZONE_ONE_LIST_2, or in back()
				// when the task is cancelled. Until then, further pulls are ignored.
				if (!isRefreshing2) {
					isRefreshing2 = true;
					apiOne2 = new APIHandler();
					apiOne2.apiExecute(API_ZONE_ONE_LIST_2);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	private View searchProgressBar;
	private ListView searchTagListView, searchThingListView, searchUserListView;
	private SearchTagListAdapter searchTagListAdapter;
	private SearchThingListAdapter searchThingListAdapter;
	private SearchUserListAdapter searchUserListAdapter;
	private SearchOnScrollListener searchOnScrollListener;

	private EditText tagSearchText;
	private View tagSearchTextClear, tagTokenSearchView;
	private Button searchTagBtn, searchThingBtn, searchUserBtn;
	/**
	 * Selected search tab: 1 tags, 2 things, 3 users. It decides which adapter a typed keyword
	 * goes to, and which tab doSearch() reselects when the panel opens.
	 */
	private int flagSearch = 1;

	/**
	 * Negative view tags given to the load-more footer rows. ClickListener.loadMore() uses them to
	 * tell the thing footer from the user footer.
	 */
	public static final int ID_FOR_MORE_SEARCH_THING = -1;
	public static final int ID_FOR_MORE_SEARCH_USER = -2;

	/**
	 * Request codes. apiExecute() stores the first one in curAPI for onPreExecute, and
	 * doInBackground and onPostExecute switch on the same value.
	 */
	public static final int API_ZONE_HOME_PAGE = 0, API_ZONE_ONE_PAGE = 1,
			API_ZONE_ONE_LIST_1 = 2, API_ZONE_ONE_MORE_1 = 3,
			API_ZONE_ONE_LIST_2 = 4, API_ZONE_ONE_MORE_2 = 5;
	public static final int API_SEARCH_TAG_LIST = 6,
			API_SEARCH_THING_LIST = 7, API_SEARCH_THING_MORE = 8,
			API_SEARCH_USER_LIST = 9, API_SEARCH_USER_MORE = 10,
			API_ADD_FRIEND = 11, API_DEL_FRIEND = 12;
	private ArrayList<Tag> searchTags = new ArrayList<Tag>();
	private ArrayList<Thing> searchThings = new ArrayList<Thing>();
	private ArrayList<User4Search> searchUsers = new ArrayList<User4Search>();

	private ZoneHome zoneOne;
	private TagsHomePage tagsHomePage;

	private ZoneHomeListAdapter homeListAdapter;
	private List<HobbyZone> zoneHomeList = new ArrayList<HobbyZone>();

	/**
	 * Keeping the last task of each kind lets back() and the search adapters cancel it before
	 * starting another. api is reused for home, waterfall and friend calls, so only the newest of
	 * those is held.
	 */
	private APIHandler api, apiOne, apiOne1, apiOne2, apiSearchTag,
			apiSearchThing, apiSearchUser;

	/**
	 * -1 until a zone cover is tapped. Zone-page requests and doCamera() index zoneHomeList with
	 * it.
	 */
	private int zoneIndex = -1;
	/**
	 * Static flag: false while a transition runs or after back() starts, and true once a search or
	 * zone slide ends. Post and choice-post clicks check it.
	 */
	public static boolean isDowning = false;
	private boolean isFirstResume = true;

	/**
	 * Static reference to the live instance, assigned in onCreate.
	 */
	public static ZoneHomeActivity zoneHomeActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView, so this call has to stay
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.zone_home_view);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			zoneHomeActivity = this;
			zoneName = (TextView) findViewById(R.id.zoneName);

			zoneHomeView = (RelativeLayout) findViewById(R.id.zoneHomeView);
			zoneHomeListView = (XListView) findViewById(R.id.zoneHomeListView);
			backBtn = findViewById(R.id.backBtn);
			searchBtn = findViewById(R.id.searchBtn);
			cameraBtn = findViewById(R.id.cameraBtn);

			zoneOneListView = (XListView) findViewById(R.id.zoneOneListView);
			zone_one_bar = findViewById(R.id.zone_one_bar);
			zone_one_star_view = findViewById(R.id.zone_one_star_view);
			zone_one_star = (Button) findViewById(R.id.zone_one_star);
			zone_one_trends_view = findViewById(R.id.zone_one_trends_view);
			zone_one_trends = (Button) findViewById(R.id.zone_one_trends);

			zoneOneScrollView = (ScrollView) findViewById(R.id.zoneOneScrollView);
			// The featured-zone view is inflated here and placed inside the scroll view. Giving it
			// clickListener routes its cover taps through ClickListener.onClick.
			zoneOneItem = (ZoneOneItem) getLayoutInflater().inflate(
					R.layout.zone_one_view_item, null);
			zoneOneItem.init(clickListener);
			zoneOneScrollView.addView(zoneOneItem, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			zoneOneWallView = (RelativeLayout) findViewById(R.id.zoneOneWallView);
			tagHobbyText = "";
			// Header shown at the top of the waterfall. Its edit button carries tag 1, which
			// ClickListener reads as "switch from the waterfall to the feed list". The feed list's
			// own header uses tag 2 for the opposite switch.
			tagHobbyTopTextView = (LinearLayout) getLayoutInflater().inflate(
					R.layout.zone_hobby_text_btn, null);
			tagHobbyTextView = (TextView) tagHobbyTopTextView
					.findViewById(R.id.tagHobbyText);
			tagHobbyTextView.setText(tagHobbyText);
			View tagHobbyEdit = tagHobbyTopTextView
					.findViewById(R.id.tagHobbyEdit);
			tagHobbyEdit.setTag(1);
			tagHobbyEdit.setOnClickListener(clickListener);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// 200/3 is integer division, so 66 is passed.
			waterfallView = new WoulaWaterfallView(this, tagHobbyTopTextView,
					200/3, null);
			waterfallView.setWaterfallListener(waterfallListener);
			zoneOneWallView.addView(waterfallView, params);

			tagSearchText = (EditText) findViewById(R.id.tagSearchText);
			tagSearchTextClear = findViewById(R.id.tagSearchTextClear);
			tagTokenSearchView = findViewById(R.id.tagTokenSearchView);
			searchProgressBar = findViewById(R.id.searchProgressBar);

			searchTagBtn = (Button) findViewById(R.id.searchTagBtn);
			searchThingBtn = (Button) findViewById(R.id.searchThingBtn);
			searchUserBtn = (Button) findViewById(R.id.searchUserBtn);

			searchTagListView = (ListView) findViewById(R.id.searchTagListView);
			searchThingListView = (ListView) findViewById(R.id.searchThingListView);
			searchUserListView = (ListView) findViewById(R.id.searchUserListView);

			tagSearchText.addTextChangedListener(new SearchTextWatcher());

			searchTagListAdapter = new SearchTagListAdapter();
			searchThingListAdapter = new SearchThingListAdapter();
			searchUserListAdapter = new SearchUserListAdapter();

			searchTagListView.setAdapter(searchTagListAdapter);
			searchThingListView.setAdapter(searchThingListAdapter);
			searchUserListView.setAdapter(searchUserListAdapter);

			searchOnScrollListener = new SearchOnScrollListener();
			searchTagListView.setOnScrollListener(searchOnScrollListener);
			searchThingListView.setOnScrollListener(searchOnScrollListener);
			searchUserListView.setOnScrollListener(searchOnScrollListener);

			// Pull-to-load is turned off on the feed list because PostBugListAdapter.getView asks
			// for the next page itself when it binds the last row.
			zoneOnePostBugListAdapter = new PostBugListAdapter();
			zoneOneListView.setPullRefreshEnable(true);
			zoneOneListView.setAdapter(zoneOnePostBugListAdapter);
			zoneOneListView.setPullLoadEnable(false);
			zoneOneListView.setXListViewListener(iXListViewListener2);

			zoneOneBugOnScrollListener = new BugOnScrollListener();
			zoneOneListView.setOnScrollListener(zoneOneBugOnScrollListener);

			homeListAdapter = new ZoneHomeListAdapter();
			zoneHomeListView.setPullRefreshEnable(true);
			zoneHomeListView.setAdapter(homeListAdapter);
			zoneHomeListView.setPullLoadEnable(false);
			zoneHomeListView.setXListViewListener(iXListViewListener);

			zoneName.setOnClickListener(clickListener);

			zone_one_star.setOnClickListener(clickListener);
			zone_one_trends.setOnClickListener(clickListener);

			searchTagBtn.setOnClickListener(clickListener);
			searchThingBtn.setOnClickListener(clickListener);
			searchUserBtn.setOnClickListener(clickListener);

			tagSearchTextClear.setOnClickListener(clickListener);

			// Starting state: only the zone home list is visible, and the tag search list sits
			// behind it. The zone page and the search text stay hidden until hitZone() or
			// doSearch().
			searchTagListView.setVisibility(View.VISIBLE);
			searchThingListView.setVisibility(View.GONE);
			searchUserListView.setVisibility(View.GONE);
			zoneOneScrollView.setVisibility(View.GONE);
			zoneOneWallView.setVisibility(View.GONE);
			zoneOneListView.setVisibility(View.GONE);

			zone_one_bar.setVisibility(View.GONE);
			zone_one_star_view.setVisibility(View.GONE);
			zone_one_trends_view.setVisibility(View.GONE);
			tagSearchText.setVisibility(View.GONE);

			try {
				// When the main tab bar height is known (over 10), the home view gets that much
				// bottom margin so its content stays above the bar.
				if (MainActivity.bar_height > 10) {
					RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) zoneHomeView
							.getLayoutParams();
					relativeLayoutParams.bottomMargin = MainActivity.bar_height;
					zoneHomeView.setLayoutParams(relativeLayoutParams);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// First load: zone covers and the tag overview shown in the tag search tab both come
			// from this API_ZONE_HOME_PAGE request.
			api = new APIHandler();
			api.apiExecute(API_ZONE_HOME_PAGE);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * hide=true hides the keyboard and hide=false shows it. Either way the search field is made
	 * visible and focused first, and the keyboard call runs 200 ms later on the UI thread.
	 */
	private void hideSoftInput(boolean hide) {
		Log.e(LogTag, "--------- hideSoftInput : " + hide);
		if (hide) {
			tagSearchText.setVisibility(View.VISIBLE);
			tagSearchText.requestFocus();
			tagSearchText.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.hideSoftInputFromWindow(
								tagSearchText.getWindowToken(), 0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}, 200);
		} else {
			tagSearchText.setVisibility(View.VISIBLE);
			tagSearchText.requestFocus();
			tagSearchText.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(tagSearchText, 0);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}, 200);
		}
	}

	/**
	 * Reverses whichever of doSearch() or hitZone() is open, chosen by isSearching.
	 */
	public void back(View v) {
		try {
			if (isAnimationing) {
				return;
			}
			// A cancelled AsyncTask skips onPostExecute, so the zone-page tasks are dropped here
			// and the feed flags they would have cleared are reset by hand.
			apiProgressBar.hideProgressBar();
			if (apiOne != null) {
				apiOne.cancel(true);
				apiOne = null;
			}
			if (apiOne1 != null) {
				apiOne1.cancel(true);
				apiOne1 = null;
			}
			if (apiOne2 != null) {
				apiOne2.cancel(true);
				apiOne2 = null;
				isRefreshing2 = false;
				isLoadingMore2 = false;
			}
			isAnimationing = true;
			isDowning = false;

			tagTokenSearchView.setVisibility(View.VISIBLE);
			searchProgressBar.setVisibility(View.GONE);
			tagSearchTextClear.setVisibility(View.GONE);

			backBtn.setVisibility(View.GONE);
			cameraBtn.setVisibility(View.GONE);
			zoneName.setVisibility(View.GONE);
			// Search branch: the home view sits at topMargin 54 after doSearch(). It slides up 39
			// px, then the animation is cleared and the margin set to 15 (54 − 39), so the view
			// stays where the animation left it.
			if (isSearching) {
				hideSoftInput(true);

				// The tab buttons stay disabled until the slide ends, so a tab tap cannot start a
				// search while the panel is closing.
				searchTagBtn.setEnabled(false);
				searchThingBtn.setEnabled(false);
				searchUserBtn.setEnabled(false);

				int cc = zoneHomeListView.getChildCount();
				for (int i = 0; i < cc; i++) {
					Class<ZoneHomeItem> c = ZoneHomeItem.class;
					View v1 = zoneHomeListView.getChildAt(i);
					if (c.isInstance(v1)) {
						ZoneHomeItem item = (ZoneHomeItem) v1;
						item.showAll();
					}
				}

				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, 0, -39);
				translateAnimation.setFillEnabled(true);
				translateAnimation.setFillAfter(true);
				translateAnimation
						.setInterpolator(new DecelerateInterpolator());
				translateAnimation.setDuration(250);
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						searchTagBtn.setEnabled(true);
						searchThingBtn.setEnabled(true);
						searchUserBtn.setEnabled(true);
						searchBtn.setVisibility(View.VISIBLE);
						// Fades the zone home list back in; doSearch() had faded it out through
						// ANIMATION_DOWN.
						handler.sendEmptyMessage(ANIMATION_UP);
						zoneHomeView.clearAnimation();

						RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) zoneHomeView
								.getLayoutParams();
						relativeLayoutParams.topMargin = 15;
						zoneHomeView.setLayoutParams(relativeLayoutParams);
						isAnimationing = false;
						isSearching = false;
						isZoneing = false;
						tagSearchText.setHint("搜索");
					}
				});
				zoneHomeView.startAnimation(translateAnimation);
			} else {
				zoneHomeView.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) zoneHomeView
						.getLayoutParams();
				relativeLayoutParams.topMargin = 15;
				zoneHomeView.setLayoutParams(relativeLayoutParams);

				int cc = zoneHomeListView.getChildCount();
				for (int i = 0; i < cc; i++) {
					Class<ZoneHomeItem> c = ZoneHomeItem.class;
					View v1 = zoneHomeListView.getChildAt(i);
					if (c.isInstance(v1)) {
						ZoneHomeItem item = (ZoneHomeItem) v1;
						item.showAll();
					}
				}

				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, 39, 0);
				translateAnimation.setFillEnabled(true);
				translateAnimation.setFillAfter(true);

				translateAnimation
						.setInterpolator(new DecelerateInterpolator());
				translateAnimation.setDuration(450);
				translateAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						try {
							zoneOneScrollView.scrollTo(0, 0);
							zoneOneItem.hideAll();
							waterfallView.init();
							zoneOneList2.clear();
							zoneOnePostBugListAdapter.notifyDataSetChanged();

							zoneOneWallView.setVisibility(View.GONE);
							zoneOneListView.setVisibility(View.GONE);
							zoneOneScrollView.setVisibility(View.GONE);

							searchBtn.setVisibility(View.VISIBLE);
							zone_one_bar.setVisibility(View.GONE);
							zone_one_star_view.setVisibility(View.GONE);
							zone_one_trends_view.setVisibility(View.GONE);
							// Resets the zone tabs so the star tab looks selected the next time a
							// zone opens.
							zone_one_star
									.setBackgroundResource(R.drawable.zone_home_star_selected);
							zone_one_trends
									.setBackgroundResource(R.drawable.zone_home_trends);
							isAnimationing = false;
							isSearching = false;
							isZoneing = false;

							isWallShow = false;
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
				zoneHomeView.startAnimation(translateAnimation);

				MainActivity.radioGroup.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(450);
				alphaAnimation.setInterpolator(new DecelerateInterpolator());
				MainActivity.radioGroup.startAnimation(alphaAnimation);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the search panel. The home view slides 39 px down, and the list fade-out is started
	 * from onAnimationStart through ANIMATION_DOWN.
	 */
	public void doSearch(View view) {
		if (isAnimationing) {
			return;
		}
		if (isSearching) {
			return;
		}
		try {
			MobclickAgent.onEvent(this, "zoneSearch", "enterPage");
			isAnimationing = true;
			isSearching = true;
			searchBtn.setVisibility(View.GONE);

			hideSoftInput(false);

			TranslateAnimation translateAnimation = new TranslateAnimation(
					0, 0, 0, 39);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new DecelerateInterpolator());
			translateAnimation.setDuration(450);
			translateAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					handler.sendEmptyMessage(ANIMATION_DOWN);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tagSearchTextClear.setVisibility(View.VISIBLE);
					backBtn.setVisibility(View.VISIBLE);
					isAnimationing = false;
					isDowning = true;

					zoneHomeView.clearAnimation();

					RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) zoneHomeView
							.getLayoutParams();
					// 15 + 39 = 54: the margin takes over the translation the animation applied,
					// after clearAnimation removed the fill-after offset.
					relativeLayoutParams.topMargin = 54;
					zoneHomeView.setLayoutParams(relativeLayoutParams);

					// Replays the last chosen tab through the click handler, which selects it
					// again and re-runs a search for any text already in the field.
					switch (flagSearch) {
					case 1:
						clickListener.onClick(searchTagBtn);
						break;
					case 2:
						clickListener.onClick(searchThingBtn);
						break;
					case 3:
						clickListener.onClick(searchUserBtn);
						break;
					}
				}
			});
			zoneHomeView.startAnimation(translateAnimation);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens one zone. The zone page is cleared and shown underneath first, then the home view
	 * fades out and slides 39 px while the radio group fades away.
	 */
	private void hitZone(final HobbyZone hobbyZone) {
		if (isAnimationing || isZoneing) {
			return;
		}
		try {
			MobclickAgent.onEvent(this, "zoneOne", "enterPage");
			isAnimationing = true;
			isZoneing = true;
			searchBtn.setVisibility(View.GONE);

			zoneOneScrollView.setVisibility(View.VISIBLE);
			zone_one_bar.setVisibility(View.VISIBLE);
			zone_one_star_view.setVisibility(View.VISIBLE);
			zone_one_trends_view.setVisibility(View.VISIBLE);
			zoneOneItem.hideAll();
			waterfallView.init();
			zoneOneList2.clear();
			zoneOnePostBugListAdapter.notifyDataSetChanged();

			TranslateAnimation translateAnimation = new TranslateAnimation(
					0, 0, 0, 39);
			translateAnimation.setInterpolator(new DecelerateInterpolator());
			translateAnimation.setDuration(450);

			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(450);

			AnimationSet animationSet = new AnimationSet(true);
			animationSet.setInterpolator(new DecelerateInterpolator());
			animationSet.setDuration(450);
			animationSet.addAnimation(alphaAnimation);
			animationSet.addAnimation(translateAnimation);
			animationSet.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// Zone covers on the home list are hidden once they are no longer visible;
						// back() calls showAll() on them again.
						int cc = zoneHomeListView.getChildCount();
						for (int i = 0; i < cc; i++) {
							Class<ZoneHomeItem> c = ZoneHomeItem.class;
							View v1 = zoneHomeListView.getChildAt(i);
							if (c.isInstance(v1)) {
								ZoneHomeItem item = (ZoneHomeItem) v1;
								item.hideAll();
							}
						}

						backBtn.setVisibility(View.VISIBLE);
						cameraBtn.setVisibility(View.VISIBLE);
						zoneName.setVisibility(View.VISIBLE);
						zoneHomeView.setVisibility(View.GONE);
						isAnimationing = false;
						isDowning = true;

						// Header text is built from the zone's first default tag. If the first
						// tag's name is N, the text is N in quotes plus the fixed suffix. With no
						// default tags, only the suffix is used.
						if (hobbyZone.getHobbyZoneDefaultTags() != null
								&& hobbyZone.getHobbyZoneDefaultTags().size() > 0) {
							tagHobbyText = "\"" + hobbyZone.getHobbyZoneDefaultTags().get(0).getTagName() + "\"标签相关分享";
						} else {
							tagHobbyText = "标签相关分享";
						}
						tagHobbyTextView.setText(tagHobbyText);
						setTagText();
						waterfallView.init();
						zoneName.setText(hobbyZone.getHobbyZoneName());
						zoneOneScrollView.setVisibility(View.VISIBLE);
						// The featured view stays disabled until onPostExecute for
						// API_ZONE_ONE_PAGE fills it and enables it again.
						zoneOneScrollView.setEnabled(false);
						// The trends tab opens on the waterfall first, because isWallShow is true.
						isWallShow = true;
						zoneOneWallView.setVisibility(View.GONE);
						zoneOneListView.setVisibility(View.GONE);

						apiOne = new APIHandler();
						apiOne.apiExecute(API_ZONE_ONE_PAGE);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
			zoneHomeView.startAnimation(animationSet);

			AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation1.setDuration(250);
			alphaAnimation1.setInterpolator(new DecelerateInterpolator());
			alphaAnimation1.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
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
	
	/**
	 * The feed header row is only rebuilt when the adapter binds it, so this writes the current
	 * tagHobbyText into whichever visible child holds the edit button. It stops at the first
	 * match.
	 */
	private void setTagText() {
		int cc = zoneOneListView.getChildCount();
		if (cc>0) {
			for (int i=0; i<cc; i++) {
				View view = zoneOneListView.getChildAt(i);
				if (view.findViewById(R.id.tagHobbyEdit)!=null) {
					TextView tagHobbyTextView1 = (TextView) view.findViewById(R.id.tagHobbyText);
					tagHobbyTextView1.setText("");
					tagHobbyTextView1.setText(tagHobbyText);
					return;
				}
			}
		}
	}

	/**
	 * Set by a follow button click just before API_ADD_FRIEND or API_DEL_FRIEND is run;
	 * doInBackground reads it.
	 */
	private int friendID = -1;
	private ClickListener clickListener = new ClickListener();

	/**
	 * Opens the post composer for the open zone's first default tag. It relies on zoneIndex
	 * pointing at that zone, and shows an error toast when the zone has no default tags.
	 */
	public void doCamera(View v) {
		if (ToSeeHandler.isToSeeAndHandler(this)) {
			return;
		}
		try {
			Log.e(LogTag, "--------- doCamera : ");
			List<Tag> tags = zoneHomeList.get(zoneIndex).getHobbyZoneDefaultTags();
			if (tags!=null && tags.size()>0) {
				String tagName = tags.get(0).getTagName();
				Intent intent = new Intent(ZoneHomeActivity.this,
						PostHomeActivity.class);
				intent.putExtra("TagName", tagName);
				intent.putExtra("PostType", 4);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				Toast.makeText(this, "程序发生错误！", Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener for every clickable view on the page, dispatched by view id. It also receives
	 * footer taps through ToLoadingMore.loadMore.
	 */
	private class ClickListener implements OnClickListener, ToLoadingMore {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// Star tab: shows the featured view and fades it in from 0 to 1. Feed items and
				// the waterfall are hidden, and both of their containers are made GONE.
				case R.id.zone_one_star: {
					zoneOneItem.showAll();
					int size = zoneOneListView.getChildCount();
					for (int i = 0; i < size; i++) {
						View v1 = zoneOneListView.getChildAt(i);
						if (v1 != null && PostBugItem.class.isInstance(v1)) {
							PostBugItem itemPost = (PostBugItem) v1;
							itemPost.hideAll();
						}
					}
					waterfallView.hideAll();

					zone_one_star
							.setBackgroundResource(R.drawable.zone_home_star_selected);
					zone_one_trends
							.setBackgroundResource(R.drawable.zone_home_trends);

					zoneOneScrollView.setVisibility(View.VISIBLE);
					zoneOneWallView.setVisibility(View.GONE);
					zoneOneListView.setVisibility(View.GONE);

					AlphaAnimation alpha_zero2one = new AlphaAnimation(0.0f,
							1.0f);
					alpha_zero2one.setDuration(450);
					alpha_zero2one.setInterpolator(new DecelerateInterpolator());
					zoneOneScrollView.startAnimation(alpha_zero2one);
					break;
				}

				// Trends tab: shows the waterfall or the feed list according to isWallShow, hides
				// the other, then fades the featured view out and sets it GONE at the end.
				case R.id.zone_one_trends: {
					setTagText();
					zoneOneItem.hideAll();

					if (!isWallShow) {
						zoneOneListView.setVisibility(View.VISIBLE);
						int size1 = zoneOneListView.getChildCount();
						for (int i = 0; i < size1; i++) {
							View v1 = zoneOneListView.getChildAt(i);
							if (v1 != null && PostBugItem.class.isInstance(v1)) {
								PostBugItem itemPost = (PostBugItem) v1;
								itemPost.showAll();
							}
						}
						waterfallView.hideAll();
						zoneOneWallView.setVisibility(View.GONE);
					} else {
						zoneOneWallView.setVisibility(View.VISIBLE);
						int size1 = zoneOneListView.getChildCount();
						for (int i = 0; i < size1; i++) {
							View v1 = zoneOneListView.getChildAt(i);
							if (v1 != null && PostBugItem.class.isInstance(v1)) {
								PostBugItem itemPost = (PostBugItem) v1;
								itemPost.hideAll();
							}
						}
						zoneOneListView.setVisibility(View.GONE);
						waterfallView.showAll();
					}

					zone_one_star.setBackgroundResource(R.drawable.zone_home_star);
					zone_one_trends.setBackgroundResource(R.drawable.zone_home_trends_selected);

					AlphaAnimation alpha_one2zero = new AlphaAnimation(1.0f,
							0.0f);
					alpha_one2zero.setDuration(450);
					alpha_one2zero.setInterpolator(new DecelerateInterpolator());
					alpha_one2zero.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							zoneOneScrollView.setVisibility(View.GONE);
						}
					});
					zoneOneScrollView.startAnimation(alpha_one2zero);
					break;
				}

				// The header's edit button. Tag 1 comes from the waterfall header and switches to
				// the feed list. Tag 2 comes from the feed header and switches back to the
				// waterfall. Each fade ends by setting the container that was left to GONE.
				case R.id.tagHobbyEdit:
					final int tagFlag = (Integer) v.getTag();
					if (1==tagFlag) {
						zoneOneListView.setVisibility(View.VISIBLE);
						int size1 = zoneOneListView.getChildCount();
						for (int i = 0; i < size1; i++) {
							View v1 = zoneOneListView.getChildAt(i);
							if (v1 != null && PostBugItem.class.isInstance(v1)) {
								PostBugItem itemPost = (PostBugItem) v1;
								itemPost.showAll();
							}
						}
						
						isWallShow = false;
						waterfallView.hideAll();
						
						setTagText();
						
						AlphaAnimation alpha_one2zero = new AlphaAnimation(1.0f, 0.0f);
						alpha_one2zero.setDuration(450);
						alpha_one2zero.setInterpolator(new DecelerateInterpolator());
						alpha_one2zero.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								zoneOneWallView.setVisibility(View.GONE);
							}
						});
						zoneOneWallView.startAnimation(alpha_one2zero);
					} else if (2==tagFlag) {
						int size1 = zoneOneListView.getChildCount();
						for (int i = 0; i < size1; i++) {
							View v1 = zoneOneListView.getChildAt(i);
							if (v!=null && PostBugItem.class.isInstance(v1)) {
								PostBugItem itemPost = (PostBugItem) v1;
								itemPost.hideAll();
							}
						}
						
						isWallShow = true;
						zoneOneWallView.setVisibility(View.VISIBLE);
						waterfallView.showAll();
						
						AlphaAnimation alpha_zero2one = new AlphaAnimation(0.0f,
								1.0f);
						alpha_zero2one.setDuration(450);
						alpha_zero2one.setInterpolator(new DecelerateInterpolator());
						alpha_zero2one.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								zoneOneListView.setVisibility(View.GONE);
							}
						});
						zoneOneWallView.startAnimation(alpha_zero2one);
					}
					break;
					
				case R.id.zoneCover1:
				case R.id.zoneCover2:
				case R.id.zoneCover3:
				case R.id.zoneCover4:
				case R.id.zoneCover5:
				case R.id.zoneCover6:
				case R.id.zoneCover7:
				case R.id.zoneCover8:
				case R.id.zoneCover9:
					// tags of 1000 and above point at the zone's choice posts
					int tmp = (Integer) v.getTag();
					if (tmp >= 1000) {
						if (isDowning) {
							Intent intent = new Intent(ZoneHomeActivity.this,
									OnePostHomeActivity.class);
							// For example, a cover tagged 1002 opens the choice post at index 2.
							intent.putExtra(
									"postID",
									zoneOne.getChoicePost().get(tmp - 1000)
											.getID());
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
						break;
					}
					// Tags below 1000 are positions in zoneHomeList. The size check drops a tag
					// that points past the loaded zones.
					zoneIndex = tmp;
					if (zoneHomeList.size() > zoneIndex)
						hitZone(zoneHomeList.get(zoneIndex));
					break;

				// Tag tab: marks it selected, sets the hint and shows its list. Any text already
				// typed is searched; search() skips a keyword equal to the last one.
				case R.id.searchTagBtn:
					searchTagBtn
							.setBackgroundResource(R.drawable.zone_one_search_tag_selected);
					searchThingBtn
							.setBackgroundResource(R.drawable.zone_one_search_thing);
					searchUserBtn.setBackgroundResource(R.drawable.zone_one_search_user);

					flagSearch = 1;
					tagSearchText.setHint("搜索标签");

					searchTagListView.setVisibility(View.VISIBLE);
					searchThingListView.setVisibility(View.GONE);
					searchUserListView.setVisibility(View.GONE);

					String keyword = tagSearchText.getText().toString();
					if (keyword.length() > 0)
						searchTagListAdapter.search(keyword);
					break;

				case R.id.searchThingBtn:
					searchTagBtn
							.setBackgroundResource(R.drawable.zone_one_search_tag);
					searchThingBtn
							.setBackgroundResource(R.drawable.zone_one_search_thing_selected);
					searchUserBtn
							.setBackgroundResource(R.drawable.zone_one_search_user);

					flagSearch = 2;
					tagSearchText.setHint("搜索物品");

					searchTagListView.setVisibility(View.GONE);
					searchThingListView.setVisibility(View.VISIBLE);
					searchUserListView.setVisibility(View.GONE);

					String keyword2 = tagSearchText.getText().toString();
					if (keyword2.length() > 0)
						searchThingListAdapter.search(keyword2);
					break;

				case R.id.searchUserBtn:
					searchTagBtn.setBackgroundResource(R.drawable.zone_one_search_tag);
					searchThingBtn.setBackgroundResource(R.drawable.zone_one_search_thing);
					searchUserBtn.setBackgroundResource(R.drawable.zone_one_search_user_selected);

					flagSearch = 3;
					tagSearchText.setHint("搜索用户");
					
					searchTagListView.setVisibility(View.GONE);
					searchThingListView.setVisibility(View.GONE);
					searchUserListView.setVisibility(View.VISIBLE);

					String keyword3 = tagSearchText.getText().toString();
					if (keyword3.length() > 0)
						searchUserListAdapter.search(keyword3);
					break;

				// The button's tag is the row position in searchUsers. The follow state is flipped
				// locally first, and the request's onPostExecute redraws the row. Both
				// isFollower_me branches flip it the same way; that value only changes which
				// drawable getView picks.
				case R.id.followerFriend:
					if (ToSeeHandler.isToSeeAndHandler(ZoneHomeActivity.this)) {
						return;
					}

					User4Search vo2 = searchUsers.get((Integer) v.getTag());
					friendID = vo2.getID();
					api = new APIHandler();
					if (vo2.isFollower_me()) {
						if (vo2.isFollowing()) {
							vo2.setFollowing(false);
							api.apiExecute(API_DEL_FRIEND);
						} else {
							vo2.setFollowing(true);
							api.apiExecute(API_ADD_FRIEND);
						}
					} else {
						if (vo2.isFollowing()) {
							vo2.setFollowing(false);
							api.apiExecute(API_DEL_FRIEND);
						} else {
							vo2.setFollowing(true);
							api.apiExecute(API_ADD_FRIEND);
						}
					}
					break;

				// Both user views carry the row position, which is turned into the user's ID for
				// the profile screen.
				case R.id.hitBgUser:
				case R.id.hitUser:
					User4Search vo = searchUsers.get((Integer) v.getTag());
					Intent intent = new Intent(ZoneHomeActivity.this,
							IActivity.class);
					intent.putExtra("userID", vo.getID());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;

				case R.id.hitThing:
					Intent intentThing = new Intent(ZoneHomeActivity.this,
							Thing2Activity.class);
					// Thing rows carry the thing ID itself as their tag, not a position.
					intentThing.putExtra("thingID", (Integer) v.getTag());
					startActivity(intentThing);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;

				case ThingActivity.CLICK_LISTENER_ID_TO_TAG:
					// These views carry the whole Tag object, and its ID and name are passed on.
					Tag tag = (Tag) v.getTag();
					Intent intent1 = new Intent(ZoneHomeActivity.this, TagOneActivity.class);
					intent1.putExtra("tagID", tag.getTagID().intValue());
					intent1.putExtra("tagName", tag.getTagName());
					startActivity(intent1);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;

				case R.id.tagSearchTextClear:
					// Clearing the text fires afterTextChanged with an empty keyword, which starts
					// no search, so the previous results stay listed.
					tagSearchText.setText("");
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadMore(View v) {
			// A missing or non-Integer tag leaves Integer.MIN_VALUE, which matches neither footer
			// id, so nothing is loaded.
			int vt = Integer.MIN_VALUE;
			if (v.getTag() != null && Integer.class.isInstance(v.getTag())) {
				vt = (Integer) v.getTag();
			}
			switch (vt) {
			case ID_FOR_MORE_SEARCH_THING:
				searchThingListAdapter.more();
				break;

			case ID_FOR_MORE_SEARCH_USER:
				searchUserListAdapter.more();
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume is skipped because onCreate has just built every view. Later resumes
		// queue ALL_SHOW and every pause queues ALL_HIDE after the same delay, so a quick pause
		// then resume runs hide first and show second.
		if (!isFirstResume) {
			handler.sendEmptyMessageDelayed(ALL_SHOW, ALL_SHOW_HIDE_DELAYMILLIS);
		}
		isFirstResume = false;
		MobclickAgent.onEvent(this, "zone", "enterPage");
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.sendEmptyMessageDelayed(ALL_HIDE, ALL_SHOW_HIDE_DELAYMILLIS);
	}

	/**
	 * Restores content only in the sections that are currently visible, and asks for garbage
	 * collection before and after.
	 */
	public void showAll() {
		Log.e("woula", "-------- zone showAll 1 gc --------");
		System.gc();
		try {
			if (zoneHomeListView.getVisibility() == View.VISIBLE) {
				int cc = zoneHomeListView.getChildCount();
				for (int i = 0; i < cc; i++) {
					Class<ZoneHomeItem> c = ZoneHomeItem.class;
					View v = zoneHomeListView.getChildAt(i);
					if (c.isInstance(v)) {
						ZoneHomeItem item = (ZoneHomeItem) v;
						item.showAll();
					}
				}
			}
			
			if(zoneOneScrollView.getVisibility()==View.VISIBLE){
				zoneOneItem.showAll();
			}
			if(zoneOneListView.getVisibility()==View.VISIBLE){
				int size = zoneOneListView.getChildCount();
				for (int i = 0; i < size; i++) {
					View v = zoneOneListView.getChildAt(i);
					if (v != null && PostBugItem.class.isInstance(v)) {
						PostBugItem itemPost = (PostBugItem) v;
						itemPost.showAll();
					}
				}
			}
			if(zoneOneWallView.getVisibility()==View.VISIBLE){
				waterfallView.showAll();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- zone showAll 2 gc --------");
		System.gc();
	}

	/**
	 * Unlike showAll(), this hides every section whatever its visibility.
	 */
	public void hideAll() {
		Log.e("woula", "-------- zone hideAll 1 gc --------");
		try {
			int cc = zoneHomeListView.getChildCount();
			for (int i = 0; i < cc; i++) {
				Class<ZoneHomeItem> c = ZoneHomeItem.class;
				View v = zoneHomeListView.getChildAt(i);
				if (c.isInstance(v)) {
					ZoneHomeItem item = (ZoneHomeItem) v;
					item.hideAll();
				}
			}
			
			zoneOneItem.hideAll();
			int size = zoneOneListView.getChildCount();
			for (int i = 0; i < size; i++) {
				View v = zoneOneListView.getChildAt(i);
				if (v != null && PostBugItem.class.isInstance(v)) {
					PostBugItem itemPost = (PostBugItem) v;
					itemPost.hideAll();
				}
			}
			waterfallView.hideAll();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- zone hideAll 2 gc --------");
		System.gc();
	}

	/**
	 * The flag is not read: every tab shares one progress indicator, which replaces the search
	 * icon while a query runs.
	 */
	private void searching(int flag) {
		tagTokenSearchView.setVisibility(View.GONE);
		searchProgressBar.setVisibility(View.VISIBLE);
	}

	private void searchDone(int flag) {
		tagTokenSearchView.setVisibility(View.VISIBLE);
		searchProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Runs on the main thread's looper, so animation-driven and lifecycle-driven view changes
	 * happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case ANIMATION_DOWN:// -1
					// Fades the home list out over 250 ms and sets it GONE when done, so it stops
					// drawing under the search lists.
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
							0.0f);
					alphaAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							zoneHomeListView.setVisibility(View.GONE);
						}
					});
					alphaAnimation.setDuration(250);
					zoneHomeListView.startAnimation(alphaAnimation);
					break;

				case ANIMATION_UP:// -2
					zoneHomeListView.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f,
							1.0f);
					alphaAnimation1.setDuration(300);
					zoneHomeListView.startAnimation(alphaAnimation1);
					break;

				// Clears the home view's animation and pins it with a 54 margin, the same end
				// state that doSearch() sets itself.
				case ANIMATION_DOWN_2:// -3
					zoneHomeView.clearAnimation();

					RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) zoneHomeView
							.getLayoutParams();
					relativeLayoutParams.topMargin = 54;
					zoneHomeView.setLayoutParams(relativeLayoutParams);
					break;

				case ALL_HIDE:
					hideAll();
					break;

				case ALL_SHOW:
					showAll();
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The home list always has exactly one row: a single ZoneHomeItem that lays out every zone. It
	 * is rebound with the whole zoneHomeList each time.
	 */
	private final class ZoneHomeListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 1;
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
				ZoneHomeItem ih;
				if (view != null && ZoneHomeItem.class.isInstance(view)) {
					ih = (ZoneHomeItem) view;
				} else {
					ih = (ZoneHomeItem) getLayoutInflater().inflate(
							R.layout.zone_home_view_item, null);
					ih.init(clickListener);
				}
				ih.initData(zoneHomeList);
				return ih;
			} catch (Throwable e) {
				e.printStackTrace();
				return new View(ZoneHomeActivity.this.getParent());
			}
		}
	}

	/**
	 * Count is zoneOneList2.size() + 1 for the header row. For example, 20 posts give 21 rows, and
	 * binding position 20 (p = 19, the last post) asks for the next page unless a load or refresh
	 * is running or hasMore2 is false.
	 */
	private final class PostBugListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return zoneOneList2.size() + 1;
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
			PostBugItem ip = null;
			try {
				if (position == 0) {
					// The header is rebuilt whenever the recycled view lacks the edit button. Its
					// tag 2 tells ClickListener to switch back to the waterfall.
					if (view==null || view.findViewById(R.id.tagHobbyEdit)==null) {
						view =  getLayoutInflater().inflate(R.layout.zone_hobby_text_btn, null);
					}
					TextView tagHobbyTextView1 = (TextView) view.findViewById(R.id.tagHobbyText);
					tagHobbyTextView1.setText("");
					tagHobbyTextView1.setText(tagHobbyText);
					View tagHobbyEdit = view.findViewById(R.id.tagHobbyEdit);
					tagHobbyEdit.setBackgroundResource(R.drawable.zone_one_tag_change_2);
					tagHobbyEdit.setTag(2);
					tagHobbyEdit.setOnClickListener(clickListener);
					return view;
				}
				
				if (view != null && PostBugItem.class.isInstance(view)) {
					ip = (PostBugItem) view;
				} else {
					ip = (PostBugItem) getLayoutInflater().inflate(
							R.layout.post_bug_view_item, null);
					ip.setPostBugItem(ZoneHomeActivity.this, handler);
					ip.setShowAnimation(true);
					Log.e(LogTag, "--------------- new ItemPost");
				}

				int p = position - 1;
				ip.initData(zoneOneList2.get(p), p, isStop2);

				if(p==zoneOneList2.size()-1) {
					if (!isLoadingMore2 && hasMore2 && !isRefreshing2) {
						Log.e(LogTag, "--------------- API_POST_BUG_MORE");
						apiOne2 = new APIHandler();
						apiOne2.apiExecute(API_ZONE_ONE_MORE_2);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return ip;
		}
	}

	/**
	 * Photos load only when scrolling stops: going idle sets isStop2 and asks each visible feed
	 * item to show its photo. A touch scroll or fling clears isStop2, but not while a refresh is
	 * in progress.
	 */
	private class BugOnScrollListener implements OnXScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				try {
					isStop2 = true;
					int size = zoneOneListView.getChildCount();
					for (int i = 0; i < size; i++) {
						View v = zoneOneListView.getChildAt(i);
						if (v != null && PostBugItem.class.isInstance(v)) {
							PostBugItem itemPost = (PostBugItem) v;
							itemPost.showPhoto(itemPost.post);
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				if (!isRefreshing2) {
					isStop2 = false;
				}
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (!isRefreshing2) {
					isStop2 = false;
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onXScrolling(View view) {

		}
	}

	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * An empty keyword starts nothing, so deleting all the text leaves the last results on
		 * screen. Otherwise the keyword goes to the adapter of the current tab.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			Log.e(LogTag, "---- zone s: " + s.toString());
			String keyword = s.toString();
			if (keyword.length() > 0) {
				switch (flagSearch) {
				case 1:
					searchTagListAdapter.search(keyword);
					break;

				case 2:
					searchThingListAdapter.search(keyword);
					break;

				case 3:
					searchUserListAdapter.search(keyword);
					break;
				}
			}
		}
	}

	/**
	 * search() ignores a keyword equal to the last one, cancels the previous tag query and stores
	 * the keyword, which doInBackground reads.
	 */
	private final class SearchTagListAdapter extends BaseAdapter {
		public String keyword = "";
		public boolean isSearching = false;

		public void search(String k) {
			if (k == null || k.length() <= 0 || k.equals(keyword)) {
				return;
			}

			searching(1);
			if (apiSearchTag != null) {
				apiSearchTag.cancel(true);
			}
			keyword = k;
			isSearching = true;

			apiSearchTag = new APIHandler();
			apiSearchTag.apiExecute(API_SEARCH_TAG_LIST);
		}

		@Override
		public int getCount() {
			// With search results there is one row holding them all. Otherwise there is one row
			// per group in the home page's tag overview, or none before that overview has loaded.
			int num = 0;
			if (searchTags.size() > 0) {
				num = 1;
			} else if (tagsHomePage != null) {
				ArrayList<ArrayList<Tag>> tagOverview = tagsHomePage.getTagList();
				if (tagOverview != null && tagOverview.size() > 0) {
					num = tagOverview.size();
				}
			}
			return num;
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
				if (view == null) {
					// A new tag view is built only when nothing is recycled; it gets clickListener
					// so tag taps route to CLICK_LISTENER_ID_TO_TAG.
					view = new ThingActivity.ThingTagView(ZoneHomeActivity.this.getParent(), clickListener);
				}
				if (searchTags.size() > 0) {
					((ThingActivity.ThingTagView) view).initData(searchTags);
				} else if (tagsHomePage != null) {
					ArrayList<ArrayList<Tag>> tagOverview = tagsHomePage.getTagList();
					if (tagOverview != null && tagOverview.size() > 0) {
						((ThingActivity.ThingTagView) view).initData(tagsHomePage.getTagList().get(position));
					}
				}
			} catch (Throwable e) {
				view = new View(ZoneHomeActivity.this);
				e.printStackTrace();
			}
			return view;
		}
	}

	private final class SearchThingListAdapter extends BaseAdapter {
		public String keyword = "";
		public boolean isSearching = false, hasMore = false;

		public void search(String k) {
			if (k == null || k.length() <= 0 || k.equals(keyword)) {
				return;
			}

			searching(2);
			if (apiSearchThing != null) {
				apiSearchThing.cancel(true);
			}
			keyword = k;
			isSearching = true;

			apiSearchThing = new APIHandler();
			apiSearchThing.apiExecute(API_SEARCH_THING_LIST);
		}

		/**
		 * Asks for the next page of the current keyword. doInBackground starts it at
		 * searchThings.size() + 1; for example, 20 things loaded means the request starts at 21.
		 */
		public void more() {
			if (keyword == null || keyword.length() <= 0) {
				return;
			}

			searching(2);
			if (apiSearchThing != null) {
				apiSearchThing.cancel(true);
			}
			isSearching = true;

			apiSearchThing = new APIHandler();
			apiSearchThing.apiExecute(API_SEARCH_THING_MORE);
		}

		@Override
		public int getCount() {
			// One extra row for the load-more footer when the last page was full.
			int num = searchThings.size();
			if (hasMore) {
				num++;
			}
			return num;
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
				// The footer row sits at position size. Its ToLoadMoreView is kept as the tag of
				// the progress bar, so a recycled footer is just rebound with the current
				// isSearching state.
				if (position == searchThings.size()) {
					if (view != null
							&& view.findViewById(R.id.loadMoreProgressBar) != null) {
						ToLoadMoreView toLoadMoreView = (ToLoadMoreView) view
								.findViewById(R.id.loadMoreProgressBar).getTag();
						toLoadMoreView.initData(isSearching);
					} else {
						view = (new ToLoadMoreView(getLayoutInflater(),
								clickListener, isSearching,
								ID_FOR_MORE_SEARCH_THING)).getView();
					}
					return view;
				}

				Thing thing = searchThings.get(position);
				if (view == null || view.findViewById(R.id.thingPhoto) == null) {
					view = getLayoutInflater().inflate(R.layout.tag_hot_thing_item, null);
					view.findViewById(R.id.hitThing).setOnClickListener(clickListener);
				}
				view.findViewById(R.id.hitThing).setTag(thing.getID());
				SmartImageView thingPhoto = (SmartImageView) view.findViewById(R.id.thingPhoto);
				thingPhoto.setImageUrl(thing.getPhotoURL(), R.drawable.tag_hot_thing_default);
				TextView thingRate = (TextView) view.findViewById(R.id.thingRate);
				// Rows are ranked from 1, so position 0 shows "#1".
				thingRate.setText("#" + (position + 1));
				TextView thingName = (TextView) view.findViewById(R.id.thingName);
				thingName.setText(thing.getThingName());
				TextView haveCount = (TextView) view.findViewById(R.id.haveCount);
				TextView wantCount = (TextView) view.findViewById(R.id.wantCount);
				TextView likeCount = (TextView) view.findViewById(R.id.likeCount);
				haveCount.setText("" + thing.getHaveCount());
				wantCount.setText("" + thing.getWantCount());
				// The third count shows have plus want; for example, 3 and 5 show 8.
				likeCount.setText(""
						+ (thing.getHaveCount() + thing.getWantCount()));
			} catch (Throwable e) {
				view = new View(ZoneHomeActivity.this);
				e.printStackTrace();
			}
			return view;
		}
	}

	private class SearchUserListAdapter extends BaseAdapter {
		public String keyword = "";
		public boolean isSearching = false, hasMore = false;

		public void search(String k) {
			if (k == null || k.length() <= 0 || k.equals(keyword)) {
				return;
			}

			searching(3);
			if (apiSearchUser != null) {
				apiSearchUser.cancel(true);
			}
			keyword = k;
			isSearching = true;

			apiSearchUser = new APIHandler();
			apiSearchUser.apiExecute(API_SEARCH_USER_LIST);
		}

		public void more() {
			if (keyword == null || keyword.length() <= 0) {
				return;
			}

			searching(3);
			if (apiSearchUser != null) {
				apiSearchUser.cancel(true);
			}
			isSearching = true;

			apiSearchUser = new APIHandler();
			apiSearchUser.apiExecute(API_SEARCH_USER_MORE);
		}

		@Override
		public int getCount() {
			int num = searchUsers.size();
			if (hasMore) {
				num++;
			}
			return num;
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
				if (position == searchUsers.size()) {
					if (view != null
							&& view.findViewById(R.id.loadMoreProgressBar) != null) {
						ToLoadMoreView toLoadMoreView = (ToLoadMoreView) view
								.findViewById(R.id.loadMoreProgressBar).getTag();
						toLoadMoreView.initData(isSearching);
					} else {
						view = (new ToLoadMoreView(getLayoutInflater(),
								clickListener, isSearching,
								ID_FOR_MORE_SEARCH_USER)).getView();
					}
					return view;
				}

				if (view == null || view.findViewById(R.id.userName) == null) {
					view = getLayoutInflater().inflate(
							R.layout.user_search_view_item, null);
					view.findViewById(R.id.followerFriend).setOnClickListener(
							clickListener);
					view.findViewById(R.id.hitBgUser).setOnClickListener(
							clickListener);
					view.findViewById(R.id.hitUser).setOnClickListener(
							clickListener);
				}
				User4Search vo = searchUsers.get(position);

				Button followerFriend = (Button) view
						.findViewById(R.id.followerFriend);

				// The follow button is hidden, not removed, on the current user's own row, so the
				// row layout does not shift.
				if (vo.getID().intValue() == UserAgent.getCurrentUser().getID()) {
					followerFriend.setVisibility(View.INVISIBLE);
				} else {
					followerFriend.setVisibility(View.VISIBLE);
				}

				SmartImageView userPhoto = (SmartImageView) view
						.findViewById(R.id.userPhoto);
				TextView userName = (TextView) view.findViewById(R.id.userName);
				view.findViewById(R.id.hitUser).setTag(position);
				view.findViewById(R.id.hitBgUser).setTag(position);
				view.findViewById(R.id.followerFriend).setTag(position);
				userPhoto
						.setImageUrl(vo.getPhotoURL(),
								R.drawable.big_photo_for_not_image,
								R.drawable.to_follower_friend_photo_default);
				userName.setText(vo.getUserName());
				
				// The gender stays -1 if reading it throws, which falls through to the neutral
				// drawable. 0 and 1 pick the two gendered drawables. isFollower_me chooses between
				// the follow2_* and follow_* sets.
				int gg = -1;
				try {gg=vo.getGender();} catch (Throwable e) {}
				if (vo.isFollower_me()) {
					if (vo.isFollowing()) {
						followerFriend
								.setBackgroundResource(R.drawable.follow2_cancel);
					} else {
						if (gg == 0) {
							followerFriend
									.setBackgroundResource(R.drawable.follow2_her);
						} else if (1 == gg) {
							followerFriend
									.setBackgroundResource(R.drawable.follow2_him);
						} else {
							followerFriend
									.setBackgroundResource(R.drawable.follow2_ta);
						}
					}
				} else {
					if (vo.isFollowing()) {
						followerFriend
								.setBackgroundResource(R.drawable.follow_cancel);
					} else {
						if (gg == 0) {
							followerFriend
									.setBackgroundResource(R.drawable.follow_her);
						} else if (1 == gg) {
							followerFriend
									.setBackgroundResource(R.drawable.follow_him);
						} else {
							followerFriend
									.setBackgroundResource(R.drawable.follow_ta);
						}
					}
				}
			} catch (Throwable e) {
				view = new View(ZoneHomeActivity.this);
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Looks the progress bar up by id on every call instead of caching it.
	 */
	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar() {
		@Override
		public void showProgressBar() {
			findViewById(R.id.apiProgressBar).setVisibility(View.VISIBLE);
		}

		@Override
		public void hideProgressBar() {
			findViewById(R.id.apiProgressBar).setVisibility(View.GONE);
		}
	};

	private class SearchOnScrollListener implements
			AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * Any change of scroll state in a search list hides the keyboard.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tagSearchText.getWindowToken(), 0);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One task per request. AsyncTask runs only once, so every call site builds a new APIHandler.
	 * Results go into the per-task *TMP fields off the UI thread and are copied into shared state
	 * in onPostExecute.
	 */
	private class APIHandler extends AsyncTask<Integer, Void, Integer> {
		private int curAPI;
		private List<HobbyZone> zoneHomeListTMP;
		private List zoneOneList1TMP;
		private List<PostWithReply> zoneOneList2TMP;
		private ZoneHome zoneOneTMP;
		private ArrayList<Tag> searchTagsTMP;
		private ArrayList<Thing> searchThingsTMP;
		private ArrayList<User4Search> searchUsersTMP;
		/**
		 * Page sizes: maxResult (20) for the post feed and maxResult2 (36) for the waterfall. A
		 * page of at least that size marks that more are available.
		 */
		private int maxResult = 20, maxResult2 = 36;

		@Override
		protected void onPreExecute() {
			// The order of the cases matters. API_ZONE_HOME_PAGE falls into default, so it shows
			// the progress bar unless a pull-to-refresh is running. Codes that are not listed,
			// such as API_ZONE_ONE_PAGE and the friend calls, also go to default. The waterfall,
			// feed and search codes only set their loading flags.
			switch (curAPI) {
			case API_ZONE_HOME_PAGE:
				// a pull-to-refresh shows its own indicator
				if (isRefreshing) {
					break;
				}
			default:
				apiProgressBar.showProgressBar();
				break;

			case API_ZONE_ONE_LIST_1:
			case API_ZONE_ONE_MORE_1:
				isLoadingHobbyPosts = true;
				break;
				
			case API_ZONE_ONE_LIST_2:
			case API_ZONE_ONE_MORE_2:
				isLoadingMore2 = true;
				break;

			case API_SEARCH_TAG_LIST:
				break;
				
			case API_SEARCH_THING_LIST:
				break;

			case API_SEARCH_THING_MORE:
				break;

			case API_SEARCH_USER_LIST:
				break;

			case API_SEARCH_USER_MORE:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Integer doInBackground(Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				return Integer.MIN_VALUE;
			}
			// The code is returned at the end so onPostExecute can switch on it. tagsHomePage is
			// the one result stored straight into the shared field rather than a TMP.
			int api = params[0];
			switch (api) {
			case API_ZONE_HOME_PAGE:
				try {
					zoneHomeListTMP = ZoneApi.getHobbyZoneHomePage(UserAgent.getCurrentUser().getID());
					tagsHomePage = TagApi.getTagsHomePage(UserAgent.getCurrentUser().getID());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			// Loads the whole zone page in one task: zone details, the first page of the feed, and
			// the first waterfall page from 0 with maxResult2 posts. The waterfall posts have
			// their three re-counts zeroed.
			case API_ZONE_ONE_PAGE:
				try {
					Integer zoneID = zoneHomeList.get(zoneIndex).getHobbyZoneID();
					zoneOneTMP = ZoneApi.getHobbyZoneHomeByZoneID(zoneID);
					zoneOneList2TMP = ZoneApi.getHobbyZoneInfoFlow(zoneID
							.intValue(), (byte)0, UserAgent.getCurrentUser().getID());
					PostBugItem.format(ZoneHomeActivity.this, zoneOneList2TMP);
					zoneOneList1TMP = ZoneApi.getHobbyZoneWaterfall(zoneID.intValue(), (byte) 0, UserAgent
							.getCurrentUser().getID(), 0, maxResult2);
					for (Post post : (List<Post>) zoneOneList1TMP) {
						post.setReHaveCount(0);
						post.setReWantCount(0);
						post.setReLikeCount(0);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			case API_ZONE_ONE_LIST_1:
				try {
					zoneOneList1TMP = ZoneApi.getHobbyZoneWaterfall(zoneHomeList.get(zoneIndex).getHobbyZoneID()
							.intValue(), (byte)0, UserAgent
							.getCurrentUser().getID(), 0, maxResult2);
					for (Post post : (List<Post>) zoneOneList1TMP) {
						post.setReHaveCount(0);
						post.setReWantCount(0);
						post.setReLikeCount(0);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			case API_ZONE_ONE_MORE_1:
				try {
					zoneOneList1TMP = ZoneApi.getHobbyZoneWaterfall(zoneHomeList.get(zoneIndex).getHobbyZoneID()
							.intValue(), (byte)0, UserAgent
							.getCurrentUser().getID(), apiIndex+1, maxResult2);
					for (Post post : (List<Post>) zoneOneList1TMP) {
						post.setReHaveCount(0);
						post.setReWantCount(0);
						post.setReLikeCount(0);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			case API_ZONE_ONE_LIST_2:
				try {
					zoneOneList2TMP = ZoneApi.getHobbyZoneInfoFlow(zoneHomeList.get(zoneIndex).getHobbyZoneID()
							.intValue(), (byte)0, UserAgent.getCurrentUser().getID());
					PostBugItem.format(ZoneHomeActivity.this, zoneOneList2TMP);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			case API_ZONE_ONE_MORE_2:
				try {
					zoneOneList2TMP = ZoneApi.getHobbyZoneInfoFlow(zoneHomeList.get(zoneIndex).getHobbyZoneID()
							.intValue(), (byte)0, UserAgent.getCurrentUser().getID(),
							zoneOneList2.get(zoneOneList2.size() - 1).getPublished(), maxResult);
					PostBugItem.format(ZoneHomeActivity.this, zoneOneList2TMP);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
				
			case API_SEARCH_TAG_LIST:
				try {
					searchTagsTMP = SearchApi
							.searchTag(searchTagListAdapter.keyword);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case API_SEARCH_THING_LIST:
				try {
					searchThingsTMP = SearchApi.searchThing(
							searchThingListAdapter.keyword, 1, 20);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case API_SEARCH_THING_MORE:
				try {
					searchThingsTMP = SearchApi.searchThing(
							searchThingListAdapter.keyword,
							searchThings.size() + 1, 20);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case API_SEARCH_USER_LIST:
				try {
					searchUsersTMP = SearchApi.searchUser(
							searchUserListAdapter.keyword, UserAgent
									.getCurrentUser().getID(), "2", 1, 20);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case API_SEARCH_USER_MORE:
				try {
					searchUsersTMP = SearchApi.searchUser(
							searchUserListAdapter.keyword, UserAgent
									.getCurrentUser().getID(), "2",
							searchUsers.size() + 1, 20);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case API_ADD_FRIEND:
				try {
					// Follow changes send the current user's ID, email and password along with
					// friendID.
					UserRelationApi.addFriend(friendID, UserAgent.getCurrentUser()
							.getID(), UserAgent.getCurrentUser().getEmail(),
							UserAgent.getCurrentUser().getPWD());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			case API_DEL_FRIEND:
				try {
					UserRelationApi.deleteFriend(friendID, UserAgent
							.getCurrentUser().getID(), UserAgent.getCurrentUser()
							.getEmail(), UserAgent.getCurrentUser().getPWD());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			}
			return api;
		}

		@Override
		protected void onPostExecute(Integer api) {
			// The progress bar is hidden for every request, including those that did not show it.
			apiProgressBar.hideProgressBar();

			try {
				switch (api) {
				case API_ZONE_HOME_PAGE:
					// The zone list is replaced, and the refresh indicator stopped, only when a
					// non-empty list came back. A failed or empty call keeps the covers already
					// shown. The tag adapter is refreshed because tagsHomePage may have changed.
					if (zoneHomeListTMP != null) {
						if (zoneHomeListTMP.size() > 0) {
							Log.e(LogTag, "----------zoneHomeList: "
									+ zoneHomeListTMP.size());
							zoneHomeListView.stopRefresh();
							zoneHomeListView.setRefreshTime(iXListViewListener
									.getRefreshTimeFormat());
							iXListViewListener.refreshTime();

							zoneHomeList.clear();
							zoneHomeList.addAll(zoneHomeListTMP);
							homeListAdapter.notifyDataSetChanged();
						}
					}
					if (isRefreshing) {
						isRefreshing = false;
					}
					searchTagListAdapter.notifyDataSetChanged();
					break;

				case API_ZONE_ONE_PAGE:
					if (zoneOneTMP != null) {
						zoneOne = zoneOneTMP;
						Log.e(LogTag, "----------zoneOne ChoicePost: "
								+ zoneOne.getChoicePost().size());
						zoneOneScrollView.setEnabled(true);
						zoneOneItem.initData(zoneOne);
					}
					// The feed is rebuilt from this page, and hasMore2 is set only when at least
					// 20 posts came back. Visible feed items are then hidden because the page
					// opens on the featured view.
					zoneOneList2.clear();
					hasMore2 = false;
					if (zoneOneList2TMP != null) {
						if (zoneOneList2TMP.size() > 0) {
							if (zoneOneList2TMP.size() >= maxResult) {
								hasMore2 = true;
							}
							zoneOneList2.addAll(zoneOneList2TMP);
						}
					}
					zoneOneListView.stopRefresh();
					zoneOneListView
							.setRefreshTime(iXListViewListener2
									.getRefreshTimeFormat());
					iXListViewListener2.refreshTime();
					zoneOnePostBugListAdapter.notifyDataSetChanged();
					int size = zoneOneListView.getChildCount();
					for (int i = 0; i < size; i++) {
						View v = zoneOneListView.getChildAt(i);
						if (v != null && PostBugItem.class.isInstance(v)) {
							PostBugItem itemPost = (PostBugItem) v;
							itemPost.hideAll();
						}
					}
					
					if (isinitWaterfall) {
						isinitWaterfall = false;
						waterfallView.init();
					}
					// For example, a waterfall page of 36 sets hasMoreHobbyPosts and apiIndex =
					// 36, while a page of 12 sets apiIndex = 12 and stops further loads.
					hasMoreHobbyPosts = false;
					if (zoneOneList1TMP != null) {
						if (zoneOneList1TMP.size() > 0) {
							if (zoneOneList1TMP.size()>=maxResult2) {
								hasMoreHobbyPosts = true;
							}
							apiIndex = zoneOneList1TMP.size();
							waterfallView.refresh(zoneOneList1TMP);
						}
					}
					waterfallView.stopRefresh();
					isLoadingHobbyPosts = false;
					break;
					
				// A pull-refresh result. isinitWaterfall, set in onRefresh, clears the view first,
				// and apiIndex restarts from the size of this page.
				case API_ZONE_ONE_LIST_1:
					if (isinitWaterfall) {
						isinitWaterfall = false;
						waterfallView.init();
					}
					hasMoreHobbyPosts = false;
					if (zoneOneList1TMP != null) {
						if (zoneOneList1TMP.size() > 0) {
							if (zoneOneList1TMP.size()>=maxResult2) {
								hasMoreHobbyPosts = true;
							}
							apiIndex = zoneOneList1TMP.size();
							waterfallView.refresh(zoneOneList1TMP);
						}
					}
					waterfallView.stopRefresh();
					waterfallView.handler.sendEmptyMessage(3);
					isLoadingHobbyPosts = false;
					break;
					
				case API_ZONE_ONE_MORE_1:
					hasMoreHobbyPosts = false;
					if (zoneOneList1TMP != null) {
						if (zoneOneList1TMP.size() > 0) {
							if (zoneOneList1TMP.size()>=maxResult2) {
								hasMoreHobbyPosts = true;
							}
							// Appended pages add to the offset: 36 then 36 gives 72.
							apiIndex = apiIndex + zoneOneList1TMP.size();
							waterfallView.refresh(zoneOneList1TMP);
						}
					}
					waterfallView.stopRefresh();
					waterfallView.handler.sendEmptyMessage(3);
					isLoadingHobbyPosts = false;
					break;
					
				// A pull refresh replaces the feed, and isStop2 goes back to true so rows bind as
				// idle.
				case API_ZONE_ONE_LIST_2:
					zoneOneList2.clear();
					hasMore2 = false;
					if (zoneOneList2TMP != null) {
						if (zoneOneList2TMP.size() > 0) {
							if (zoneOneList2TMP.size() >= maxResult) {
								hasMore2 = true;
							}
							Log.e(LogTag, "----------zoneOneList2: "
									+ zoneOneList2TMP.size());
							zoneOneList2.addAll(zoneOneList2TMP);
						}
					}
					isStop2 = true;
					zoneOneListView.stopRefresh();
					zoneOneListView
							.setRefreshTime(iXListViewListener2
									.getRefreshTimeFormat());
					iXListViewListener2.refreshTime();
					zoneOnePostBugListAdapter.notifyDataSetChanged();
					isLoadingMore2 = false;
					isRefreshing2 = false;
					break;

				case API_ZONE_ONE_MORE_2:
					// Only a non-empty page is appended.
					if (zoneOneList2TMP != null) {
						if (zoneOneList2TMP.size() > 0) {
							zoneOneList2.addAll(zoneOneList2TMP);
							zoneOnePostBugListAdapter.notifyDataSetChanged();
						}
					}
					isLoadingMore2 = false;
					break;
					
				case API_SEARCH_TAG_LIST:
					// Results are cleared even when nothing was found, so getCount falls back to
					// the tag overview.
					searchTags.clear();
					if (searchTagsTMP != null) {
						if (searchTagsTMP.size() > 0) {
							searchTags.addAll(searchTagsTMP);
						}
					}
					searchTagListAdapter.notifyDataSetChanged();
					searchTagListAdapter.isSearching = false;
					searchDone(1);
					break;

				case API_SEARCH_THING_LIST:
					searchThings.clear();
					searchThingListAdapter.hasMore = false;
					if (searchThingsTMP != null) {
						if (searchThingsTMP.size() > 0) {
							searchThings.addAll(searchThingsTMP);
							if (searchThingsTMP.size() >= 20) {
								searchThingListAdapter.hasMore = true;
							}
						}
					}
					searchThingListAdapter.notifyDataSetChanged();
					searchThingListAdapter.isSearching = false;
					searchDone(2);
					break;

				// Nothing changes, hasMore included, unless the page has items. When it does,
				// hasMore is recomputed from whether 20 came back.
				case API_SEARCH_THING_MORE:
					if (searchThingsTMP != null) {
						if (searchThingsTMP.size() > 0) {
							searchThings.addAll(searchThingsTMP);
							searchThingListAdapter.hasMore = false;
							if (searchThingsTMP.size() >= 20) {
								searchThingListAdapter.hasMore = true;
							}
							searchThingListAdapter.notifyDataSetChanged();
						}
					}
					searchThingListAdapter.isSearching = false;
					searchDone(2);
					break;

				case API_SEARCH_USER_LIST:
					searchUsers.clear();
					searchUserListAdapter.hasMore = false;
					if (searchUsersTMP != null) {
						if (searchUsersTMP.size() > 0) {
							searchUsers.addAll(searchUsersTMP);
							if (searchUsersTMP.size() >= 20) {
								searchUserListAdapter.hasMore = true;
							}
						}
					}
					searchUserListAdapter.notifyDataSetChanged();
					searchUserListAdapter.isSearching = false;
					searchDone(3);
					break;

				case API_SEARCH_USER_MORE:
					if (searchUsersTMP != null) {
						if (searchUsersTMP.size() > 0) {
							searchUsers.addAll(searchUsersTMP);
							searchUserListAdapter.hasMore = false;
							if (searchUsersTMP.size() >= 20) {
								searchUserListAdapter.hasMore = true;
							}
							searchUserListAdapter.notifyDataSetChanged();
						}
					}
					searchUserListAdapter.isSearching = false;
					searchDone(3);
					break;

				// The row already shows the new follow state set in the click handler; this
				// redraws it and tells IActivity to reload its fan data.
				case API_ADD_FRIEND:
				case API_DEL_FRIEND:
					IActivity.notifi_init_fans();
					searchUserListAdapter.notifyDataSetChanged();
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * curAPI must be set before execute(), because onPreExecute runs inside execute() on the
		 * calling thread and switches on it.
		 */
		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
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
	 * Set by the home list's pull refresh: it blocks repeat pulls, and onPreExecute then skips the
	 * progress bar. It is cleared when API_ZONE_HOME_PAGE finishes.
	 */
	private boolean isRefreshing = false;
	private SimpleIXListViewListener iXListViewListener = new SimpleIXListViewListener(this) {
		@Override
		public void onRefresh() {
			try {
				if (!isRefreshing) {
					isRefreshing = true;
					api = new APIHandler();
					api.apiExecute(API_ZONE_HOME_PAGE);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
}
