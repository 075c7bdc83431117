/*
 * Full-screen screen for paging hot posts; onCreate also registers itself as the activity in
 * GlobalVariable. more() starts an APIHandler only when no load is running and the last result was
 * a full page. The handler fetches hot photo-wall posts for the current user in the background and
 * hands a non-empty result to hotPostView on the UI thread. isLoadingMore, hasMoreHotPosts and
 * posts are shared between the UI thread and the background fetch.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits2.client.api.NewsfeedApi;
import com.velvaza.dibits2.client.entity.post.Post;

import java.util.ArrayList;

public class HotPostActivity extends WoulaActivity {

	public static final String LogTag = "woula.hotpost";
	public static final int column = 4;
	private HotPostView hotPostView;
	private ArrayList<Post> posts;
	public static final int API_HOT_POST_LIST = 0;
	public static final int API_HOT_POST_MORE = 2;
	private APIHandler api;
	private boolean isLoadingMore = false;
	private View loadMoreView;
	private Activity activity;
	/**
	 * Starts false, so more() does nothing until a fetch has returned a full page.
	 */
	private boolean hasMoreHotPosts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_post_view);
		// FLAG_FULLSCREEN hides the status bar in addition to the title hidden above.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GlobalVariable.setActivity(this);
	}	
	
	
    public void more()
    {
        // The isLoadingMore check blocks overlapping fetches; onPreExecute sets it and
        // onPostExecute clears it.
        if (!isLoadingMore && hasMoreHotPosts)
        {
            // A new handler is made each time because an AsyncTask instance can be executed only
            // once.
            api = new APIHandler();
            api.apiExecute(API_HOT_POST_LIST);
        }
    }
	
    public void itemClick(Post post)
    {
    	Log.e(LogTag, "post : "+ post.getDibitsID());
    }
    
    private class APIHandler extends AsyncTask<Integer, Void, Integer> {
    	
    	private int curAPI;
    	/**
    	 * Page size; the request asks for this many posts.
    	 */
    	private int count = 120;
    	/**
    	 * index belongs to each handler instance, so every new APIHandler starts at 0; the API
    	 * receives index+1 as its start.
    	 */
    	private int index = 0;
        @Override
        protected Integer doInBackground(Integer... params) {
            if (params == null) {
    			Log.e(LogTag, "api params are not right.");
                // Integer.MIN_VALUE matches no case in onPostExecute, so nothing is updated.
                return Integer.MIN_VALUE;
            }
            int api = params[0];
            switch (api) {
                case API_HOT_POST_LIST: {
                	try
                	{
                		posts = NewsfeedApi.getHotPhotoWallsPost(Integer.valueOf((UserAgent.getCurrentUser().getID ())), Integer.valueOf (this.index+1), Integer.valueOf (this.count) );
                		hasMoreHotPosts = false;
                		// hasMoreHotPosts is true only for a full page: 120 posts sets it, while
                		// 80 or none clears it and stops more().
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
            switch (api)
            {
                case API_HOT_POST_LIST:
                {
                    if (posts != null && posts.size() > 0) {
                		index += posts.size();
                		hotPostView.refresh(posts);
                    }
                	// posts is cleared after use so a later fetch starts from an empty field.
                	posts = null;
                    isLoadingMore = false;
                    loadMoreView.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
        
        @Override
        protected void onPreExecute()
        {
            // curAPI is already set, because apiExecute assigns it before execute(), which runs
            // onPreExecute on the calling thread.
            switch (curAPI)
            {
                case API_HOT_POST_LIST:{isLoadingMore = true; loadMoreView.setVisibility(View.VISIBLE);break;}
            }
        }

        /**
         * Records the API id in curAPI for onPreExecute, then starts the task; returns null for
         * null params.
         */
        private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params){
        	if (params == null) {
    			Log.e(LogTag, "api params are not right.");
            } else {
            	this.curAPI = params[0];
            	return super.execute(params);
            }
        	return null;
        }

    }

}
