/*
 * Shows a user's header, built from the photo, name and counts in the launching Intent, above a
 * waterfall of posts fetched with getRelikeAndRehateWaterWall in pages of 60. The waterfall view
 * calls into waterfallListener: onRefresh restarts from the first item, onLoadMore continues from
 * index, and itemClick opens one post. Each fetch runs in an APIHandler task. Its background step
 * fills the shared hobbyPosts list and hasMoreHobbyPosts, and its UI step passes the list to the
 * waterfall and advances index. isLoadingHobbyPosts is set in onPreExecute and cleared in
 * onPostExecute, so a second fetch cannot start while one is running.
 */
package com.velvaza.dibits.main.User;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.OnePostHomeActivity;
import com.velvaza.dibits.main.WoulaWaterfallView;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserAllLikeActivity extends WoulaActivity
{
	public static final String LogTag = "woula.useralllike";
    /**
     * Keys for the Intent extras read in onCreate; a caller must supply UserID, or the activity
     * closes at once.
     */
    public static final String UserID = "UserID";
    public static final String FriendsCount = "FriendsCount";
    public static final String FollowersCount = "FFollowersCount";
    public static final String UserName = "UserName";
    public static final String PhotoURL = "PhotoURL";
    
	private int userID;
	private int friendsCount;
	private int followersCount;
	private String userName;
	private String photoURL;
	
	private WoulaWaterfallView waterfallView;
	private LinearLayout allLikeView;
	
	/**
	 * Set by onRefresh so that the next non-empty result calls waterfallView.init() before adding
	 * posts; onPostExecute clears it after that single use.
	 */
	private boolean isinitWaterfall = false;
	private boolean isLoadingHobbyPosts = false;
	private boolean hasMoreHobbyPosts = false;
	/**
	 * Written in doInBackground and read in onPostExecute; null or empty there means the fetch
	 * returned nothing.
	 */
	private List<Post> hobbyPosts;
	
	private WoulaWaterfallView.WaterfallListener waterfallListener = new WoulaWaterfallView.WaterfallListener(this)
	{	
		// Stamped on each refresh and on each accepted load-more; a load-more arriving within
		// MinMoreTime (2000 ms) of it is dropped, e.g. one 1,500 ms after a refresh returns early.
		private long lastMoreTime = 0;
		private long MinMoreTime = 2000;
		
		@Override
		public void onRefresh()
		{
			try
			{
				if (UserAllLikeActivity.this.isLoadingHobbyPosts)
				{
					return;
				}
				
				UserAllLikeActivity.this.isinitWaterfall = true;
				// Resets the offset so the request starts from item 1; the waterfall's existing
				// contents are only reset once results arrive.
				UserAllLikeActivity.this.index = 0;
				UserAllLikeActivity.this.api = new APIHandler();
				UserAllLikeActivity.this.api.execute();
				lastMoreTime = System.currentTimeMillis();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onLoadMore()
		{
			try
			{
				long tmp = System.currentTimeMillis();
				// Besides the time gate, load-more is refused while a fetch is running or after a
				// short page has shown there is nothing further.
				if ((tmp - lastMoreTime < MinMoreTime) || UserAllLikeActivity.this.isLoadingHobbyPosts || !UserAllLikeActivity.this.hasMoreHobbyPosts)
				{
					return;
				}
				lastMoreTime = tmp;
				
				UserAllLikeActivity.this.api = new APIHandler();
				UserAllLikeActivity.this.api.execute();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void itemClick(Post post)
		{
			try 
			{
				Intent intent = new Intent(UserAllLikeActivity.this, OnePostHomeActivity.class);
				intent.putExtra("postID", post.getID());
				startActivity(intent);
				overridePendingTransition
				(
					android.R.anim.fade_in,
					android.R.anim.fade_out
				);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	};
	
	public Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// 2147483645: hide content on pause, 2147483646: show it again on resume
			switch 
			(
				msg.what 
			)
			{				
			case ALL_HIDE:
				UserAllLikeActivity.this.hideAll();
				break;
			case ALL_SHOW:
				UserAllLikeActivity.this.showAll();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Lets onResume skip the show message on the first resume after onCreate, when nothing has
	 * been hidden yet.
	 */
	private boolean isFirstResume = true;
	/**
	 * Number of posts received so far; the next request starts at index+1, e.g. after one full
	 * page of 60 it asks from 61.
	 */
	private int index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try 
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.post_all_like_view);
			getWindow().setFlags
			(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			
			MobclickAgent.onEvent
			(
				UserAllLikeActivity.this, 
				"UserAllPost", 
					"enterPage"
			);

			userID = getIntent().getIntExtra(UserID, -1);
			friendsCount = getIntent().getIntExtra(FriendsCount, 0);
			followersCount = getIntent().getIntExtra(FollowersCount, 0);
			userName = getIntent().getStringExtra(UserName);
			photoURL = getIntent().getStringExtra(PhotoURL);

			// -1 is the getIntExtra default, so it means the extra was missing; the activity shows
			// a toast and finishes before touching any views.
			if (userID == -1)
			{
				Log.e(LogTag, "用户ID有误，请确认。");
				Toast.makeText(UserAllLikeActivity.this, "用户ID有误，请确认", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			SmartImageView userPhoto = (SmartImageView)findViewById(R.id.userPhoto);
			userPhoto.setImageUrl(photoURL);

			if (PostBugItem.screen_to_add_px > 2)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)userPhoto.getLayoutParams();
				params.topMargin = 2;
				params.bottomMargin = 5;
				userPhoto.setLayoutParams(params);
			}
			
			TextView userNameView = (TextView)findViewById(R.id.userName);
			userNameView.setText(userName);
			
			TextView postFansCount = (TextView)findViewById(R.id.postFansCount);
			postFansCount.setText("" + followersCount);
			
			TextView postFollowCount = (TextView)findViewById(R.id.postFollowCount);
			postFollowCount.setText(""+ friendsCount);

			allLikeView = (LinearLayout)findViewById(R.id.allLikeView);
			// The waterfall is created in code with waterfallListener, so all loading comes from
			// its onRefresh and onLoadMore calls; onCreate starts no fetch itself.
			waterfallView = new WoulaWaterfallView(UserAllLikeActivity.this, null, 0, waterfallListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			allLikeView.addView(waterfallView, params);
			
			hideProgressBar();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
	
	public void back(View v)
	{
		// Cancels a running fetch before finishing; a cancelled AsyncTask does not run
		// onPostExecute, so the waterfall is not touched afterwards.
		if (api != null)
		{
			api.cancel(true);
			api = null;
		}
		
		finish();	
	}
	 
	@Override
    protected void onResume() 
    {
		super.onResume();
		
        if (!isFirstResume)
        {
        	handler.sendEmptyMessage(ALL_SHOW);
        }
        isFirstResume = false;
	}
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    	
    	// Posted rather than called directly, so hideAll runs on a later pass of the main looper
    	// after onPause has returned.
    	handler.sendEmptyMessage(ALL_HIDE);
    }
    
	public void showAll()
	{
		Log.e("woula", "-------- user all like showAll 1 gc --------");
		System.gc();
		try
		{
			waterfallView.showAll();
		} 
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}
		Log.e("woula", "-------- user all like showAll 2 gc --------");
		System.gc();
	}
	
	public void hideAll()
	{
		Log.e("woula", "-------- user all like hideAll 1 gc --------");
		try
		{
			waterfallView.hideAll();
		} 
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}
		Log.e("woula", "-------- user all like hideAll 2 gc --------");
		System.gc();
	}

	public void showProgressBar()
	{
		findViewById(R.id.apiProgressBar).setVisibility(View.VISIBLE);
	}

	public void hideProgressBar()
	{
		findViewById(R.id.apiProgressBar).setVisibility(View.GONE);
	}
	
	private APIHandler api;

	private class APIHandler extends AsyncTask<Void, Void, Void>
	{		
		/**
		 * Page size; a page of exactly this many posts is taken to mean more may follow.
		 */
		private int maxResult = 60;

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				hobbyPosts = UserPostsApi.getRelikeAndRehateWaterWall(userID, index+1, maxResult);
				// Cleared before the size checks, so an empty page leaves no stale flag; 60 posts
				// set it, 59 do not.
				hasMoreHobbyPosts = false;
				if (hobbyPosts == null || hobbyPosts.size() <= 0)
				{
					return null;
				}
				for (Post post : hobbyPosts)
				{
					post.setReHaveCount(0);
					post.setReWantCount(0);
					post.setReLikeCount(0);
				}
				
				if (hobbyPosts.size() >= maxResult)
				{
					hasMoreHobbyPosts = true;
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				hideProgressBar();
				// Empty result: stop the refresh indicator and release the loading flag, leaving
				// index and the waterfall contents as they were.
				if (hobbyPosts == null || hobbyPosts.size() <= 0)
				{
					waterfallView.stopRefresh();
					isLoadingHobbyPosts = false;
					return;
				}
				// Advances by the count actually received, so the next load-more continues
				// straight after these posts.
				index += hobbyPosts.size();
				
				if (isinitWaterfall)
				{
					isinitWaterfall = false;
					waterfallView.init();
				}
				
				waterfallView.refresh(hobbyPosts);
				
				hobbyPosts.clear();
				hobbyPosts = null;
				
				waterfallView.stopRefresh();
				isLoadingHobbyPosts = false;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() 
		{
			// Runs on the UI thread inside execute(), so the loading flag is already set before
			// the background request begins.
			isLoadingHobbyPosts = true;
			showProgressBar();
		}
	}
}
