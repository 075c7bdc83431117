/*
 * Builds the hot-post screen as a plain view: the constructor inflates hot_post_view, fills it
 * with a HotPostView, pins a ToLoadMoreView to the bottom and starts the first load. As
 * HotPostView's waterfall listener, it restarts from index 0 on onRefresh and fetches the next
 * page on onLoadMore. Both start an APIHandler that requests 48 hot posts for the current user,
 * starting at index+1. Results are appended to hotPostView, and the first page resets it through
 * init(). Clicking a post opens OnePostHomeActivity with the post's id.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.Post;

import java.util.ArrayList;

public class HotPostHomeView  extends WoulaWaterfallView.WaterfallListener {

    public static final String LogTag = "woula.hotpost";
    public static final int column = 4;
    public HotPostView hotPostView;
    private ArrayList<Post> posts;
    public static final int API_HOT_POST_LIST = 0;
    public static final int API_HOT_POST_MORE = 2;
    private APIHandler api;
    private boolean isLoadingMore = false;
    private View loadMoreView;
    private Activity activity;
    private boolean hasMoreHotPosts;
    private RelativeLayout fview;
    /**
     * onLoadMore runs at most once per MinMoreTime milliseconds, measured from lastMoreTime.
     */
    private long lastMoreTime = 0,MinMoreTime = 2000;
    /**
     * Page size; a result of exactly 48 posts or more sets hasMoreHotPosts.
     */
    private int count = 48;
    /**
     * Shared by every handler; it counts the posts already shown, and 0 marks a fresh first page.
     */
    private int index = 0;

    public HotPostHomeView(Activity activity){
    	super(activity);
    	   try {
               // Inflated with no parent; getView() returns this layout.
               fview = (RelativeLayout) ((LayoutInflater) activity.getSystemService (activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hot_post_view, null);
               this.activity = activity;

               RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
               // This object is passed in as the listener that receives refresh, load-more and
               // item-click events.
               hotPostView = new HotPostView(activity, this, true);
               fview.addView(hotPostView, layout);

               layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               loadMoreView = new ToLoadMoreView(activity.getLayoutInflater(), null, true, 1).getView();
               layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
               fview.addView(loadMoreView, layout);
               // Runs last because onPreExecute, which execute() runs on this thread, needs
               // loadMoreView to be set.
               this.onRefresh ();
           }
           catch (Throwable e) {
               // Any failure during construction is only printed, and fields assigned after it
               // stay null.
               e.printStackTrace();

           }
    }
    

    @Override
    public void onRefresh () {
        	// A refresh while a load is running is ignored; otherwise index is reset so
        	// onPostExecute re-inits the view.
        	if(!isLoadingMore) {
            this.index = 0;
            api = new APIHandler();
            api.apiExecute(API_HOT_POST_LIST);
        }
    }

    @Override
    public void onLoadMore () {
        try {
        	long tmp = System.currentTimeMillis();
        	// Throttle: with the last load started at 10000 ms, a call at 11500 ms returns because
        	// 1500 < 2000.
        	if(tmp-lastMoreTime<MinMoreTime)return;
            // More is loaded only while the last page was full, the NEWS_FEED tab is current and
            // NewsFeedActivity.pageIndex is 0.
            if (!this.isLoadingMore && this.hasMoreHotPosts && MainActivity.tabhost.getCurrentTabTag().equals("NEWS_FEED") && NewsFeedActivity.pageIndex==0) {
            		// lastMoreTime moves only when a load actually starts, so rejected calls do
            		// not extend the throttle.
            		lastMoreTime = tmp;
                    api = new APIHandler();
                    api.apiExecute(API_HOT_POST_LIST);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();

        }
    }

	
    @Override
    public void itemClick(Post post)
    {
    	try
    	{
    		Log.e(LogTag, "post : "+ post.getDibitsID());
            

            Intent intent = new Intent (activity, OnePostHomeActivity.class);
            // The post id is passed as an int under "postID".
            intent.putExtra("postID", post.getID().intValue ());
            activity.startActivity(intent);
            // Replaces the default activity transition with a fade.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    	}
		catch (Throwable e) {
			e.printStackTrace();
		}
    }
	
    public View getView(){
    	return fview;
    }
	
	/**
	 * Set by apiExecute before execute() and read in onPreExecute, which runs on the same thread.
	 */
	private int curAPI;
	private class APIHandler extends AsyncTask<Integer, Void, Integer> {
		
        @Override
        protected Integer doInBackground(Integer... params) {
            if (params == null) {
    			Log.e(LogTag, "api params are not right.");
                return Integer.MIN_VALUE;
            }
            int api = params[0];
            switch (api) {
                case API_HOT_POST_LIST: {
                	try
                	{
                		posts = NewsfeedApi.getHotPhotoWallsPost(Integer.valueOf((UserAgent.getCurrentUser().getID ())), Integer.valueOf (index+1), Integer.valueOf (count) );
                		hasMoreHotPosts = false;
                		if(posts !=null && posts.size() > 0 && posts.size() >= count)hasMoreHotPosts = true;                		
                	}
					catch (Throwable e) {
						e.printStackTrace();
					}

                    break;
                }
            }
            return api;
        }

        @Override
        protected void onPostExecute(Integer api)
        {
        	try
        	{
				switch (api)
				{
				    case API_HOT_POST_LIST:
				    {
				    	// On the first page, the view is reset even if the fetch returns no posts.
				    	if (index == 0) {
							hotPostView.init();
						}
				        if (posts != null && posts.size() > 0) {
				    		// index advances by the number received, e.g. from 0 to 48, so the
				    		// next request starts at 49.
				    		index += posts.size();
				    		hotPostView.refresh(posts);
				    		posts.clear();
				    		posts = null;
				    		Log.e(LogTag, "HotPostHomeView index:"+index);
				        }
				        // Called whether or not posts arrived, so the view leaves its refresh
				        // state in both cases.
				        hotPostView.stopRefresh();
				        isLoadingMore = false;
				        loadMoreView.setVisibility(View.INVISIBLE);
				        break;
				    }
				}
        	}
			catch (Throwable e) {
				e.printStackTrace();
			}
        }
        
        @Override
        protected void onPreExecute()
        {
        	try
        	{
				switch (curAPI)
				{
				    case API_HOT_POST_LIST:{isLoadingMore = true; loadMoreView.setVisibility(View.VISIBLE);break;}
				}
        	}
			catch (Throwable e) {
				e.printStackTrace();
			}
        }

        /**
         * Records the API id in curAPI before starting the task; returns null for null params.
         */
        private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params){
        	if (params == null) {
    			Log.e(LogTag, "api params are not right.");
            } else {
            	curAPI = params[0];
            	return super.execute(params);
            }
        	return null;
        }

    }
    
}
