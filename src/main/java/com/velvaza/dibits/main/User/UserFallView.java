/*
 * Shows a user's waterfall of posts. The constructor inflates a layout with a hidden progress bar
 * and a load-more footer. onRefresh starts a background task that fetches up to 20 posts for
 * userID, and onPostExecute hands them to waterfallView. The task shares hobbyPosts and the
 * loading and has-more flags with the outer object: they are written on the worker thread and read
 * back on the UI thread. waterfallView is a public field set from outside, and it must be set
 * before a refresh finishes because onPostExecute calls it.
 */
package com.velvaza.dibits.main.User;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.main.OnePostHomeActivity;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits.main.WoulaWaterfallView;
import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.entity.post.Post;

import java.util.List;

public class UserFallView extends WoulaWaterfallView.WaterfallListener {

	private static final String TagLog = "woula.taghobby";

	public WoulaWaterfallView waterfallView;
	private ClickListener clickListener;
	
	private TextView tagHobbyText;

	private View view;
	private LinearLayout tagTohobby;
	
	private View loadMoreView;
	/**
	 * Set by onRefresh so that the next finished task calls waterfallView.init() once before
	 * adding posts.
	 */
	private boolean isinitWaterfall = false;

	private boolean isLoadingHobbyPosts = false;
	/**
	 * Starts true. Each fetch sets it false, and back to true only when a full page of maxResult
	 * posts arrives.
	 */
	private boolean hasMoreHobbyPosts = true;

	private List<Post> hobbyPosts;

	private Activity activity;
	private int userID;


	public UserFallView(Activity activity,int userID) {
		super(activity);
		setUID(userID);
		this.clickListener = new ClickListener();
		this.activity = activity;
		this.view = activity.getLayoutInflater().inflate(
				R.layout.tag_hobby_view, null);
		
		LinearLayout toLoadingMore = (LinearLayout) this.view.findViewById(R.id.toLoadingMore);
		
		ToLoadMoreView loadmoreViewController = new ToLoadMoreView(activity.getLayoutInflater(), null, true, 1);
		this.loadMoreView = loadmoreViewController.getView();
		toLoadingMore.addView(loadMoreView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		hideProgressBar();

	}

	public void setUID(int userID) {
		this.userID = userID;
	}

	public View getView() {
		return this.view;
	}
	
	public void showProgressBar() {
		this.view.findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar() {
		this.view.findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}

	/**
	 * After this, getView returns null, and any running fetch is cancelled with interruption and
	 * dropped from api.
	 */
	public void clear() {
		this.waterfallView.clear();
		this.waterfallView = null;
		this.view = null;
		if (this.api != null) {
			this.api.cancel(true);
			this.api = null;
		}
	}

	@Override
	public void onLoadMore() {
		if(this.isLoadingHobbyPosts == false) {
			if(this.hasMoreHobbyPosts == false) {
			}
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while a fetch is in flight, because onPreExecute raises isLoadingHobbyPosts and
		// onPostExecute lowers it.
		if(this.isLoadingHobbyPosts == false) {
			this.isinitWaterfall = true;
			// A fresh task is made each time, so index restarts at 0 and every refresh fetches the
			// first page.
			this.api = new APIHandler();
			this.api.execute();
		}
	}



	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.getId();
		}

	}
	@Override
	public void itemClick(Post post) {
		Log.e(TagLog, "itemClick: "+ post.getDibitsID());
		final Intent intent = new Intent(UserFallView.this.activity,
				OnePostHomeActivity.class);
		intent.putExtra("postID", post.getID());
		UserFallView.this.activity
				.startActivity(intent);
		
	}

	private APIHandler api;
	private class APIHandler extends AsyncTask<Void, Void, Void> {
		private int maxResult = 20;
		private int index = 0;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				hobbyPosts = UserPostsApi.getRelikeAndRehateWaterWall(userID, index, maxResult);
				// Cleared before the size checks so that an empty, null or failing fetch reports
				// no more pages. For example, 20 posts returned sets it true again, while 7 leaves
				// it false.
				hasMoreHobbyPosts = false;
				if (hobbyPosts == null || hobbyPosts.size() <= 0) {
					return null;
				}

				this.index += hobbyPosts.size();
				for(Post tmp : hobbyPosts) {
					// The three re-counts of every fetched post are zeroed before the posts reach
					// the waterfall.
					tmp.setReHaveCount(0);
					tmp.setReWantCount(0);
					tmp.setReLikeCount(0);
				}
				if (hobbyPosts.size() >= this.maxResult) {
					Log.e(TagLog, "hasMoreHobbyPosts");
					hasMoreHobbyPosts = true;
				}

			} catch (Throwable e) {
				// Any failure is only printed. onPostExecute still runs and shows whatever
				// hobbyPosts holds.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isinitWaterfall) {
				isinitWaterfall = false;
				waterfallView.init();
			}
			isLoadingHobbyPosts = false;
			// Posts are handed over once and the list is dropped, so the next task starts from a
			// null hobbyPosts.
			if (hobbyPosts != null) {
				if (hobbyPosts.size() > 0) {
					waterfallView.refresh(hobbyPosts);
					hobbyPosts.clear();
					hobbyPosts = null;
				}
			}
			// Always ends the refresh state and hides the footer, even when nothing arrived.
			waterfallView.stopRefresh();
			loadMoreView.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPreExecute() {
			Log.e(TagLog, "api ... ");
			isLoadingHobbyPosts = true;
			loadMoreView.setVisibility(View.VISIBLE);
		}
	}

}
