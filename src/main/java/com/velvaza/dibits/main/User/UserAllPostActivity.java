/*
 * Shows a user's header, then a pull-to-refresh XListView of that user's newsfeed as seen by the
 * current user, fetched in pages of 20. Each fetch is an APIHandler started through apiExecute
 * with an operation code: API_POST_BUG_LIST asks from item 1 and replaces bugs, API_POST_BUG_MORE
 * asks from bugs.size()+1 and appends. onCreate starts the first load by calling the refresh
 * listener directly, and the adapter requests the next page when the last row is bound.
 * isRefreshing, isLoadingMore and hasMoreBugs gate these requests, while isStop tracks scrolling.
 */
package com.velvaza.dibits.main.User;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits2.client.api.user.UserPostsApi;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class UserAllPostActivity extends WoulaActivity
{
	public static final String LogTag = "woula.userallpost";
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
	
	/**
	 * Operation codes passed to apiExecute; doInBackground returns the same code so onPostExecute
	 * knows whether to replace or append.
	 */
	public static final int API_POST_BUG_LIST = 0;
	public static final int API_POST_BUG_MORE = 1;

	private Activity activity;
	private boolean isLoadingMore = false;
	/**
	 * True only when the last page came back full, which lets the adapter request another page.
	 */
	private boolean hasMoreBugs;
	/**
	 * Rows backing the adapter; changed only in onPostExecute, on the UI thread.
	 */
	private List<PostWithReply> bugs = new ArrayList<PostWithReply>();
	private XListView bugList;
	private PostBugListAdapter madapter;
	
	/**
	 * Set when a pull refresh starts and cleared when any fetch finishes; while set, further
	 * refreshes, load-more requests and the scroll-state flag changes are blocked.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * True while the list is at rest; passed to each row in getView and set by the scroll
	 * listener.
	 */
	private boolean isStop = true;

	public XListView.SimpleIXListViewListener iXListViewListener;
	
	private BugOnScrollListener bugOnScrollListener = new BugOnScrollListener();

	/**
	 * The same handler is passed to every inflated PostBugItem through setPostBugItem.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// 2147483645: hide content on pause, 2147483646: show it again on resume, 1111: reload the list
			switch 
			(
				msg.what 
			)
			{				
			case ALL_HIDE:
				UserAllPostActivity.this.hideAll();
				break;
			case ALL_SHOW:
				UserAllPostActivity.this.showAll();
				break;
			case 1111:
				// Reload from the first item; this does not go through the isRefreshing guard.
				api = new APIHandler();
				api.apiExecute(API_POST_BUG_LIST);
				break;
			default:
				break;
			}
		}
	};
	
	private boolean isFirstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try 
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.post_all_user_view);
			getWindow().setFlags
			(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			
			MobclickAgent.onEvent
			(
				UserAllPostActivity.this, 
				"UserAllPost", 
					"enterPage"
			);

			userID = getIntent().getIntExtra(UserID, -1);
			friendsCount = getIntent().getIntExtra(FriendsCount, 0);
			followersCount = getIntent().getIntExtra(FollowersCount, 0);
			userName = getIntent().getStringExtra(UserName);
			photoURL = getIntent().getStringExtra(PhotoURL);

			if (userID == -1)
			{
				Log.e(LogTag, "用户ID有误，请确认。");
				Toast.makeText(UserAllPostActivity.this, "用户ID有误，请确认", Toast.LENGTH_SHORT).show();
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

			activity = this;
			bugList = (XListView)findViewById(R.id.bugList);

			iXListViewListener = new XListView.SimpleIXListViewListener(activity){
				@Override
				public void onRefresh()
				{
					// Ignores pulls that arrive while an earlier refresh is still running.
					if (!isRefreshing) 
					{
						isRefreshing = true;
						// A refresh treats the list as stopped, so rows bound by the reload are
						// marked as at rest.
						isStop = true;
						api = new APIHandler();
						api.apiExecute(API_POST_BUG_LIST);
					}
				}
			};

			madapter = new PostBugListAdapter(activity.getLayoutInflater());
			bugList.setPullRefreshEnable(true);
			bugList.setAdapter(madapter);
			bugList.setPullLoadEnable(false);
			bugList.setXListViewListener(iXListViewListener);
			bugList.setOnScrollListener(bugOnScrollListener);

			// Triggers the first load directly; the guard above makes later pulls wait for it.
			iXListViewListener.onRefresh();
			
		} 
		catch (Throwable e1) 
		{
			e1.printStackTrace();
		}
	}
	
	public void back(View v)
	{
		if (api != null)
		{
			// Cancels a running fetch so its onPostExecute never touches the list after finish.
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
    	
    	handler.sendEmptyMessage(ALL_HIDE);
    }
    
	public void showAll()
	{
		Log.e("woula", "-------- user all post showAll 1 gc --------");
		System.gc();
		try
		{
			// Only the rows currently attached as children are visited; rows built later are set
			// up again through getView.
			int size = bugList.getChildCount();
			for (int i=0; i<size; ++i)
			{
				View v = bugList.getChildAt(i);
				if (v != null && PostBugItem.class.isInstance(v))
				{
					PostBugItem itemPost = (PostBugItem)v;
					itemPost.showAll();
				}
			}
		} 
		catch (Throwable e1) 
		{
			e1.printStackTrace();
		}
		Log.e("woula", "-------- user all post showAll 2 gc --------");
		System.gc();
	}
	
	public void hideAll()
	{
		Log.e("woula", "-------- user all post hideAll 1 gc --------");
		try
		{
			int size = bugList.getChildCount();
			for (int i=0; i<size; ++i)
			{
				View v = bugList.getChildAt(i);
				if (v != null && PostBugItem.class.isInstance(v))
				{
					PostBugItem itemPost = (PostBugItem)v;
					itemPost.hideAll();
				}
			}
		} 
		catch (Throwable e1) 
		{
			e1.printStackTrace();
		}
		Log.e("woula", "-------- user all post hideAll 2 gc --------");
		System.gc();
	}

	public void showProgressBar()
	{
		findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}

	public void hideProgressBar()
	{
		findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}
	
	private APIHandler api;

	private class APIHandler extends AsyncTask<Integer, Void, Integer>
	{		
		private int maxResult = 20;

		private int curAPI;

		private List<PostWithReply> result;
		
		@Override
		protected Integer doInBackground(Integer... params)
		{
			if (params == null)
			{
				Log.e(LogTag, "api params are not right.");
				// Integer.MIN_VALUE matches no case in onPostExecute, so nothing on screen
				// changes.
				return Integer.MIN_VALUE;
			}
			int api = params[0];
			switch (api)
			{
				case API_POST_BUG_LIST:
					try 
					{
						// The first page always starts at 1 and carries both the shown user's ID
						// and the current user's ID.
						List<PostWithReply> tmp = UserPostsApi.getUserNewsfeed(
							userID, 
							UserAgent.getCurrentUser().getID(), 
							1, 
							maxResult
						);
						PostBugItem.format(GlobalVariable.getActivity(), tmp);
						
						// Reset before the checks, so an empty or failed page ends paging; 20 rows
						// set it, 19 do not.
						hasMoreBugs = false;
						
						if (tmp == null || tmp.size() <= 0)
						{
							break;
						}
						
						if (tmp.size() >= maxResult)
						{
							hasMoreBugs = true;
						}

						PostBugItem.format(activity, tmp);
						// result is assigned only for a non-empty page; otherwise it stays null
						// and onPostExecute leaves bugs as it was, so an empty reload keeps the
						// old rows.
						result = tmp;
						Log.e(LogTag, "bugs: " + tmp.size());
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					break;
				case API_POST_BUG_MORE:
					try 
					{
						// Continues after the rows already held, e.g. with 20 loaded the request
						// starts at 21.
						List<PostWithReply> tmp = UserPostsApi.getUserNewsfeed(
							userID, 
							UserAgent.getCurrentUser().getID(), 
							bugs.size() + 1, 
							maxResult
						);
						
						hasMoreBugs = false;
						
						if (tmp == null || tmp.size() <= 0)
						{
							break;
						}
						
						if (tmp.size() >= maxResult)
						{
							hasMoreBugs = true;
						}
					
						PostBugItem.format(activity, tmp);
						result = tmp;
						Log.e(LogTag, "bugs: " + tmp.size());
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			return api;
		}
		
		@Override
		protected void onPostExecute(Integer api)
		{
			switch (api)
			{
				case API_POST_BUG_LIST:
				case API_POST_BUG_MORE:
					try
					{
						// Released before merging, so the getView calls triggered by
						// notifyDataSetChanged may start the next page.
						isLoadingMore = false;
						
						hideProgressBar();
						
						Log.e(LogTag, "--------------- API_HOT_POST_MORE ---- DONE");
						
						if (isRefreshing) 
						{
							isRefreshing = false;
						}
						
						if (result != null)
						{
							// A reload replaces the rows; a load-more appends to them.
							if (api == API_POST_BUG_LIST)
							{
								bugs.clear();
							}
							bugs.addAll(result);
						}
						// Runs even when result is null, so the refresh header is always stopped
						// and its time updated.
						madapter.notifyDataSetChanged();
						bugList.stopRefresh();
						bugList.setRefreshTime(iXListViewListener.getRefreshTimeFormat());
						iXListViewListener.refreshTime();
					} 
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
		
		@Override
		protected void onPreExecute() 
		{
			// Reads curAPI because onPreExecute gets no arguments; apiExecute stores it first.
			switch (curAPI)
			{
				case API_POST_BUG_LIST:
				case API_POST_BUG_MORE:
					try
					{
						isLoadingMore = true;
						showProgressBar();
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
		
		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params)
		{
			if (params == null)
			{
				Log.e(LogTag, "api params are not right.");
				return null;
			}
			// Must be set before execute, because execute calls onPreExecute on this thread before
			// returning.
			curAPI = params[0];
			return super.execute(params);
		}
	}
	
	private class BugOnScrollListener implements XListView.OnXScrollListener
	{
		@Override
		public void onXScrolling(View view)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				// Flinging or dragging marks the list as moving, unless a refresh is running.
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:	
					if (!isRefreshing) 
					{
						isStop = false;
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					try
					{
						// Once scrolling stops, each attached row is asked to show its post's
						// photo.
						isStop = true;
						int size = bugList.getChildCount();
						for (int i=0; i<size; ++i)
						{
							View v = bugList.getChildAt(i);
							if (v != null && PostBugItem.class.isInstance(v))
							{
								PostBugItem itemPost = (PostBugItem)v;
								itemPost.showPhoto(itemPost.post);
							}
						}
					} 
					catch (Throwable e) 
					{
						e.printStackTrace();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (!isRefreshing) 
					{
						isStop = false;
					}
					break;
					
			}
		}
	}

	private final class PostBugListAdapter extends BaseAdapter 
	{

		public PostBugListAdapter(LayoutInflater inflater) 
		{
		}

		@Override
		public int getCount()
		{
			return bugs.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			PostBugItem ip = null;
			try 
			{
				// Reuses a recycled row when it is a PostBugItem; otherwise a new one is inflated
				// and given the activity and handler.
				if (view != null && PostBugItem.class.isInstance(view))
				{
					ip = (PostBugItem)view;
				}
				else
				{
					ip = (PostBugItem) activity.getLayoutInflater().inflate(R.layout.post_bug_view_item, null);
					ip.setPostBugItem(activity, handler);
					Log.e(LogTag, "--------------- new ItemPost");
				}
				// The row receives isStop, so rows bound during a fling know the list is moving.
				ip.initData(bugs.get(position), position, isStop);

				// Binding the last row starts a load-more, e.g. with 20 rows, binding position 19
				// while hasMoreBugs is true requests rows from 21; the flags stop duplicate
				// requests.
				if (position  == bugs.size() - 1 && !isLoadingMore && hasMoreBugs && !isRefreshing) 
				{
					Log.e(LogTag, "--------------- API_POST_BUG_MORE");
					api = new APIHandler();
					api.apiExecute(API_POST_BUG_MORE);
				}
			} 
			catch (Throwable e) 
			{
				e.printStackTrace();
			}
			
			return ip;
		}
		
	}
	
}
