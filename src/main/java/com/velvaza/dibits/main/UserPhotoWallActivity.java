/*
 * Shows one user's "have" or "want" photo wall as a waterfall of posts fetched in pages over the
 * network. onCreate checks the wall type from the Intent, builds the waterfall view and a bottom
 * loading indicator, then calls the listener's onRefresh to start the first load. Refresh and
 * load-more both run an APIHandler task. Its background step stores a page in the shared posts
 * field, and its UI-thread completion appends that page to hotPostView and advances index. The
 * isLoadingMore flag is set in onPreExecute and cleared in onPostExecute, so the listener does not
 * start a second load while one is running.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.thing2.DensityUtil;
import com.velvaza.dibits2.client.api.user.UserPhotoWallAPI;
import com.velvaza.dibits2.client.entity.post.Post;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserPhotoWallActivity extends WoulaActivity {
	public static final String LogTag = "woula.photowall";
	public static final String TYPE_Photo_Wall = "type_photo_wall";
	private APIHandler api;
	private int curAPI;
	public HotPostView hotPostView;
	private View loadMoreView;
	private boolean isLoadingMore = false;
	public static final int API_HOT_POST_MORE = 2;
	public static final int API_HOT_POST_LIST = 0;
	private ArrayList<Post> posts;
	private boolean hasMoreHotPosts;
	private String type = null;
	private TextView userName;
	private int userID = -1;
	public static final String UserID = "UserID";
	public static final String UserName = "UserName";

	public static final int column = 4;

	private WoulaWaterfallView.WaterfallListener waterfallListener = new WoulaWaterfallView.WaterfallListener(UserPhotoWallActivity.this) {
		private long lastMoreTime = 0;
		private long MinMoreTime = 2000;

		@Override
		public void onRefresh() {
			if (!isLoadingMore) {
				// Resetting index makes the next request start at 1 and makes onPostExecute call
				// hotPostView.init() to clear the wall before filling it again.
				index = 0;
				api = new APIHandler();
				api.apiExecute(API_HOT_POST_LIST);
			}
		}

		@Override
		public void onLoadMore() {
			try {
				long tmp = System.currentTimeMillis();
				// Load-more is throttled to one accepted request per 2000 ms, so calls at 10000
				// and 11500 ms keep only the first. lastMoreTime changes only when a request
				// actually starts.
				if (tmp - lastMoreTime >= MinMoreTime) {
					if (!isLoadingMore) {
						if (hasMoreHotPosts) {
							lastMoreTime = tmp;
							api = new APIHandler();
							// index is not reset here, so this fetches the page after the posts
							// already shown.
							api.apiExecute(API_HOT_POST_LIST);
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void itemClick(Post p) {
			try {
				Intent intent = new Intent(UserPhotoWallActivity.this,
						OnePostHomeActivity.class);
				// For type 3200 the original post's ID is opened instead of this post's own ID.
				if (p.getType() == 3200) {
					Log.e(LogTag, "post (3200): " + p.getDibitsID());
					Log.e(LogTag, " ori post : " + p.getOriID());
					intent.putExtra("postID", p.getOriID().intValue());
				} else {
					Log.e(LogTag, "post : " + p.getDibitsID());
					intent.putExtra("postID", p.getID().intValue());
				}
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_photo_wall_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		MobclickAgent.onEvent(this, "HavePhotoWall", "enterPage");

		try {
			type = getIntent().getStringExtra(TYPE_Photo_Wall);
			String un = getIntent().getStringExtra(UserName);
			userID = getIntent().getIntExtra(UserID, -1);

			// Any other type value, including null when the extra is absent, closes the activity
			// after a toast.
			if (!"/have-photowall".equals(type)
					&& !"/want-photowall".equals(type)) {
				Log.e(LogTag, "操作有误，请确认。");
				Toast.makeText(UserPhotoWallActivity.this, "操作有误，请确认",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			userName = (TextView) findViewById(R.id.userName);

			if ("/have-photowall".equals(type)) {
				userName.setText(un + " 的拥有");
			} else if ("/want-photowall".equals(type)) {
				userName.setText(un + " 的想要 ");
			}

			RelativeLayout fview = (RelativeLayout) findViewById(R.id.fview);

			LayoutParams linearParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			hotPostView = new HotPostView(UserPhotoWallActivity.this,
					waterfallListener, false);
			linearParams.addRule(RelativeLayout.BELOW, R.id.blueBg);
			linearParams.topMargin = DensityUtil.dip2px(this, 6);
			fview.addView(hotPostView, linearParams);
			LayoutParams relativeParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			loadMoreView = new ToLoadMoreView(getLayoutInflater(), null, true,
					1).getView();
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			fview.addView(loadMoreView, relativeParams);
			// Starts the first load, and because index is 0 its result first initializes the wall.
			waterfallListener.onRefresh();
		} catch (Throwable t) {
			Toast.makeText(this, "程序发生错误，很抱歉，请重新进入！", Toast.LENGTH_SHORT)
			.show();
			finish();
			t.printStackTrace();
		}
	}

	public void back(View v) {
		try {
			// Cancelling the running task keeps its onPostExecute from touching the views after
			// finish.
			if (api != null) {
				api.cancel(true);
				api = null;
			}
			finish();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private boolean isFirstResume = true;
	/**
	 * Page size; a page returning at least this many posts is taken to mean more may follow.
	 */
	private int count = 48;
	/**
	 * Count of posts appended so far, sent as index + 1, so after one full page of 48 the next
	 * request starts at 49.
	 */
	private int index = 0;

	private class APIHandler extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				// MIN_VALUE matches no case in onPostExecute, so nothing is appended.
				return Integer.MIN_VALUE;
			}
			int apiIndex = params[0];
			switch (apiIndex) {
			case API_HOT_POST_LIST:
				try {
					if ("/have-photowall".equals(type)) {
						posts = UserPhotoWallAPI.getUserHavePhotoWallPost(
								userID, index + 1, count);
						// hasMoreHotPosts is cleared first so a null, empty or short page stops
						// further load-more: 48 posts set it true, while 30 leave it false.
						hasMoreHotPosts = false;
						if (posts != null && posts.size() > 0) {
							if (posts.size() >= count) {
								hasMoreHotPosts = true;
							}
						}
					} else if ("/want-photowall".equals(type)) {
						posts = UserPhotoWallAPI.getUserWantPhotoWallPost(
								userID, index + 1, count);
						hasMoreHotPosts = false;
						if (posts != null && posts.size() > 0) {
							if (posts.size() >= count) {
								hasMoreHotPosts = true;
							}
						}
					}
					break;

				} catch (Throwable t) {
					// After a failure the method still returns apiIndex, so onPostExecute runs and
					// ends the loading state without appending anything new.
					t.printStackTrace();
				}
			}
			return apiIndex;
		}

		@Override
		protected void onPreExecute() {
			try {
				// onPreExecute receives no parameters, so it reads curAPI, which apiExecute sets
				// just before execute.
				switch (curAPI) {
				case API_HOT_POST_LIST:
					isLoadingMore = true;
					loadMoreView.setVisibility(View.VISIBLE);
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Integer apiIndex) {
			try {
				switch (apiIndex) {
				case API_HOT_POST_LIST:
					if (index == 0) {
						hotPostView.init();
					}
					if (posts != null && posts.size() > 0) {
						index += posts.size();
						hotPostView.refresh(posts);
						// posts is dropped once handed to the view so a later task cannot append
						// the same page twice.
						posts.clear();
						posts = null;
						Log.e(LogTag, "UserPhotoWallActivity index:" + index);
					}
					// Only the first completed load sends message 3 to the view's handler.
					if (isFirstResume) {
						// message 3: first refresh of the waterfall view
						hotPostView.handler
						.sendEmptyMessage(3);
					}
					isFirstResume = false;
					hotPostView.stopRefresh();
					isLoadingMore = false;
					loadMoreView.setVisibility(View.INVISIBLE);
					break;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				return null;
			}
			// This must come before execute, since execute runs onPreExecute on the calling thread
			// and that reads curAPI.
			curAPI = params[0];
			return super.execute(params);
		}
	}

}
