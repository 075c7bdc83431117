/*
 * Lets the user pick a person to mention from three lists: live search results, recently mentioned
 * users stored in a local database, and friends fetched from a relation API. Each list has an
 * AtUserListAdapter that reads the shared list and paging fields of the activity. Paging goes
 * through APIHandler: apiExecute records the call code before executing, onPreExecute sets a
 * loading flag, doInBackground fetches into a temporary list, and onPostExecute merges the results
 * and notifies the adapter. Tapping a row saves that user as recent, returns the name under
 * "AtUser" in the result Intent and closes through back.
 */
package com.velvaza.dibits.main.post;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.user.User4Search;
import com.velvaza.dibits2.client.entity.user.UserRelationBean;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class PostAtUserActivity extends WoulaActivity {
	public static final String LogTag = "woula.postatuser";
	
	/**
	 * Adapter kinds; the code also uses the literals 1, 2 and 3 for them in adapters, TagType and
	 * loadMore, so these values must stay in step.
	 */
	public static final int ADAPTER_TYPE_SEARCH = 1;
	public static final int ADAPTER_TYPE_RECENT = 2;
	public static final int ADAPTER_TYPE_FOLLOW = 3;
	
	//search user API
	public static final int API_SEARCH_USER = 1;
	public static final int API_SEARCH_MORE = 2;
	public static final int API_FRIEND_LIST = 3;
	public static final int API_RECENT_LIST = 4;
	
	/**
	 * Keyword of the current search; reset to null when an unfinished search is cancelled, so that
	 * typing the same keyword again starts a new search.
	 */
	private String searchText;
	
	/**
	 * First-page search task, replaced on every text change; apiMore pages further results of the
	 * same keyword.
	 */
	private APIHandler api;
	private APIHandler apiMore;
	/**
	 * Set in onPostExecute when a page came back full (maxResult rows), which adds a load-more
	 * footer row to the search list.
	 */
	private boolean hasMoreSearch = false;
	private boolean isLoadingMoreSearch = false;
	
	private APIHandler api4Recent;
	/**
	 * Recomputed inside the recent adapter's getCount rather than after a query.
	 */
	private boolean hasMoreRecent = false;
	private boolean isLoadingMoreRecent = false;
	
	private APIHandler api4Frient;
	private boolean hasMoreFriend = false;
	private boolean isLoadingMoreFriend = false;
	
	/**
	 * Row data for each list; TagType.index points into these by position.
	 */
	private ArrayList<User4Search> user4Searchs = new ArrayList<User4Search>();
	private List<UserRelationBean> friends = new ArrayList<UserRelationBean>();
	private ArrayList<UserVO> user4Recents = new ArrayList<UserVO>();
	
	private ClickListener clickListener;
	
	private EditText userSearchText;
	private View tokenSearchView;
	private View searchProgressBar;
	private View doingSearch;
	private View cancelSearch;
	private View userSearchTextClear;
	
	private ListView searchList;
	private ListView followList;
	private ListView recentList;
	
	private Button recentAt;
	private Button followAt;
	
	private View recentAndUserView;
	private SearchTextWatcher searchTextWatcher;
	
	private AtUserListAdapter searchAdapter;
	private AtUserListAdapter followAdapter;
	private AtUserListAdapter recentAdapter;
	private DatabaseHelper db;
	/**
	 * pages is the page count of stored recent users; pageIndex is the next page to read and
	 * advances only after a successful query.
	 */
	private int pages = 0;
	private int pageIndex = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //we don't use default title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested above, before this call, because Android rejects
        // window features requested after content is set.
        setContentView(R.layout.post_at_user_view);
        
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        GlobalVariable.setActivity(this);
   
        userSearchText = (EditText)this.findViewById(R.id.userSearchText);
        tokenSearchView = this.findViewById(R.id.tokenSearchView);
        searchProgressBar = this.findViewById(R.id.searchProgressBar);
        doingSearch = this.findViewById(R.id.doingSearch);
        cancelSearch = this.findViewById(R.id.cancelSearch);
        userSearchTextClear = this.findViewById(R.id.userSearchTextClear);
        
        searchList = (ListView)this.findViewById(R.id.searchList);
        
        followList = (ListView)this.findViewById(R.id.followList);
        recentList = (ListView)this.findViewById(R.id.recentList);
        
        recentAt = (Button)this.findViewById(R.id.recentAt);
        followAt = (Button)this.findViewById(R.id.followAt);
        
        recentAndUserView = this.findViewById(R.id.recentAndUserView);

        clickListener = new ClickListener();
        this.findViewById(R.id.recentAt).setOnClickListener(clickListener);
        this.findViewById(R.id.followAt).setOnClickListener(clickListener);
        this.findViewById(R.id.doingSearch).setOnClickListener(clickListener);
        this.findViewById(R.id.cancelSearch).setOnClickListener(clickListener);
        // Giving the progress overlay a click listener makes it consume taps while it is shown;
        // ClickListener has no case for its id, so nothing else happens.
        this.findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
        this.findViewById(R.id.userSearchTextClear).setOnClickListener(clickListener);
        
        searchTextWatcher = new SearchTextWatcher();
        userSearchText.addTextChangedListener(searchTextWatcher);
        
     
        searchAdapter = new AtUserListAdapter(getLayoutInflater(), 1);
        searchList.setAdapter(searchAdapter);

        
        followAdapter = new AtUserListAdapter(getLayoutInflater(), 3);
        followList.setAdapter(followAdapter);
        
        // The search box stays unfocused and without a cursor until the search button is pressed.
        userSearchText.clearFocus();
        userSearchText.setCursorVisible(false);
        
        // Touching the results hides the keyboard; returning false lets the list still scroll and
        // handle clicks.
        searchList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userSearchText.clearFocus();
				InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(userSearchText.getWindowToken(), 0);
				
				return false;
			}
		});
        
        db = new DatabaseHelper(this);
        
        // The first recent page is read synchronously on the UI thread, and only when at least one
        // page exists; on success pageIndex goes from 0 to 1.
        this.pages = UserUtil.queryRecentAtUsersCountPages(db.getReadableDatabase(), UserAgent.getCurrentUser().getID());
        Log.e(LogTag, "pages: " + pages);
        if(pages > 0){
	        boolean isOK = UserUtil.queryRecentAtUsers(db.getReadableDatabase(), user4Recents, UserAgent.getCurrentUser().getID(), pageIndex);
	        if (isOK) {
				pageIndex++;
	        	Log.e(LogTag, "user4Recents: " + user4Recents.size());
			} else {
				Log.e(LogTag, "queryRecentAtUsers error");
			}
        }
        
        // Created after the first page is loaded; whether a footer row shows is worked out in
        // getCount.
        recentAdapter = new AtUserListAdapter(getLayoutInflater(), 2);
        recentList.setAdapter(recentAdapter);
        
        // The first friends page loads in the background, starting at position friends.size() + 1,
        // which is 1 here.
        api4Frient = new APIHandler();
        api4Frient.apiExecute(API_FRIEND_LIST);
        
        
        this.hideProgressBar();
    }
    
    @Override
	protected void onDestroy() {
    	// back() has already closed the database and set db to null, so this close throws;
    	// catching Throwable keeps onDestroy going.
    	try {
			db.close();
		} catch (Throwable e) {
		}
		super.onDestroy();
	}
    
    
    /**
     * Cancels every pending task, closes the database and finishes; the view argument is not used,
     * so the row click handler passes null.
     */
    public void back(View view) {
    	if(api != null) {
    		api.cancel(true);
    		api = null;
    	}
    	
    	if(apiMore != null) {
    		apiMore.cancel(true);
    		apiMore = null;
    	}
    	
    	if(api4Frient != null) {
    		api4Frient.cancel(true);
    		api4Frient = null;
    	}
    	
    	if(api4Recent != null) {
    		api4Recent.cancel(true);
    		api4Recent = null;
    	}

    	db.close();
    	db = null;
    	finish();
    }
    
    /**
     * Only the two search tasks are cancelled here; the superclass call then does the default back
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(api != null) {
	    		api.cancel(true);
	    		api = null;
	    	}
			
			if(apiMore != null) {
	    		apiMore.cancel(true);
	    		apiMore = null;
	    	}
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * One instance runs one call; instances are never reused, since an AsyncTask can execute only
     * once.
     */
    private class APIHandler extends AsyncTask<Integer, Void, Integer> {
    	private ArrayList<User4Search> tmp;
        /**
         * Page size; a page of exactly this many rows is taken to mean more may follow.
         */
        private int maxResult = 20;
        /**
         * Set by apiExecute before execute, because onPreExecute gets no params and needs the call
         * code.
         */
        private int curAPI;
		private List<UserRelationBean> tmp3;
		private ArrayList<UserVO> tmp2;
		private boolean recentOK;
    	
		@Override
    	protected Integer doInBackground(Integer... params) {
    		// Integer.MIN_VALUE matches no case in onPostExecute, so no list or flag is changed.
    		if (params == null) {
    			Log.e(LogTag, "api params are not right.");
    			return Integer.MIN_VALUE;
    		}
    		int api = params[0];
    		Log.e(LogTag, "api: " + api);
			switch (api) {
	    	case API_SEARCH_USER:
	    		try {
	    			// Always asks for positions 1 to 20; if the call throws, tmp stays null and is
	    			// treated as no results.
	    			tmp = SearchApi.searchUser(searchText, (Integer) UserAgent.getCurrentUser().getID(), "1", 1, maxResult);
	    		
				} catch (Throwable e) {
					e.printStackTrace();
					
	    		}
    			break;
    		case API_SEARCH_MORE:
    			try {
	    			// Continues after the rows already shown; with 20 loaded, the request starts
	    			// at 21.
	    			tmp = SearchApi.searchUser(searchText, (Integer) UserAgent.getCurrentUser().getID(), "1", user4Searchs.size() + 1, maxResult);
	    		
				} catch (Throwable e) {
					e.printStackTrace();
					
	    		}
				break;
    		case API_FRIEND_LIST:
    			try {
    				tmp3 = UserRelationApi.getUserFriends(UserAgent.getCurrentUser().getID(),
							UserAgent.getCurrentUser().getID(), (friends.size() + 1), maxResult);
    			} catch (Throwable e) {
    				e.printStackTrace();
				}
    			break;
    		case API_RECENT_LIST:
    			try {
    				tmp2 = new ArrayList<UserVO>();
    				// Reads page pageIndex into a fresh list; pageIndex itself is advanced on the
    				// UI thread in onPostExecute.
    				recentOK = UserUtil.queryRecentAtUsers(db.getReadableDatabase(), tmp2, UserAgent.getCurrentUser().getID(), pageIndex);
    			} catch (Throwable e) {
    				e.printStackTrace();
				}
    			break;
    		}
    		
    		return api;
    	}

    	@Override
    	protected void onPreExecute() {
    		// Runs on the UI thread before doInBackground; the loading flags set here stop
    		// loadMore from starting a second page request.
    		switch(curAPI) {
    		case API_SEARCH_USER:
    			tokenSearchView.setVisibility(View.GONE);
    			searchProgressBar.setVisibility(View.VISIBLE);
    			break;
    		case API_SEARCH_MORE:
    			isLoadingMoreSearch = true;
    			break;
    		case API_FRIEND_LIST:
    			isLoadingMoreFriend = true;
    			break;
    		case API_RECENT_LIST:
    			isLoadingMoreRecent = true;
    			break;
    		}
    		
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		// AsyncTask skips this method for a cancelled task, so a cancelled search never
    		// overwrites newer results.
    		switch(result) {
    		case API_SEARCH_USER:
    			// A first-page search replaces the whole list; with 20 rows back, hasMoreSearch is
    			// true and a footer row appears.
    			hasMoreSearch = false;
    	        user4Searchs.clear();
    	        if (null != tmp && tmp.size() > 0) {
    	            if (tmp.size() >= maxResult) hasMoreSearch = true;
    	            user4Searchs.addAll(tmp);
    	            tmp.clear();
    	            tmp = null;
    	        }
    	        
    	        tokenSearchView.setVisibility(View.VISIBLE);
    			searchProgressBar.setVisibility(View.GONE);
    	        searchAdapter.notifyDataSetChanged();
    			break;
    		case API_SEARCH_MORE:
    			hasMoreSearch = false;
    	        // Appends to the existing rows; an empty or failed page only removes the footer.
    	        if (null != tmp && tmp.size() > 0) {
    	            if (tmp.size() >= maxResult) hasMoreSearch = true;
    	            user4Searchs.addAll(tmp);
    	        }
    	        isLoadingMoreSearch = false;
    	        searchAdapter.notifyDataSetChanged();
    			break;
    		case API_FRIEND_LIST:
    			hasMoreFriend = false;
    	        // Friends pages are appended; a page shorter than 20 ends paging.
    	        if (null != tmp3) {
    	        	friends.addAll(tmp3);
    	            if (tmp3.size() >= maxResult) hasMoreFriend = true;
    	        }
    	        isLoadingMoreFriend = false;
    	        followAdapter.notifyDataSetChanged();
    			break;
    		case API_RECENT_LIST:
    			// A failed query leaves pageIndex unchanged, so the next load-more asks for the
    			// same page again.
    			if (recentOK && tmp2 != null) {
    				user4Recents.addAll(tmp2);
    				pageIndex++;
    				Log.e(LogTag, "user4Recents: " + user4Recents.size());
    			} else {
    				Log.e(LogTag, "queryRecentAtUsers error");
    			}
    			isLoadingMoreRecent = false;
    	        recentAdapter.notifyDataSetChanged();
    			PostAtUserActivity.this.hideProgressBar();
    			break;
    		}
    	}
    	
    	/**
    	 * Stores the call code first so onPreExecute can see it; returns null and starts nothing
    	 * when params is null.
    	 */
    	private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
    		if (params == null) {
    			Log.e(LogTag, "api params are not right.");
    			return null;
    		}
    		curAPI = params[0];
    		return super.execute(params);
    	}
    }
    
    public void showProgressBar() {
    	this.findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
    }
    
    public void hideProgressBar() {
    	this.findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
    }
    
    /**
     * One class serves all three lists; mtype picks the backing list and flags in each method.
     */
    private class AtUserListAdapter extends BaseAdapter {
    	private LayoutInflater minflater;
    	private int mtype;

        public AtUserListAdapter(LayoutInflater flater , int type) {
            minflater = flater;
            mtype = type;
        }
        
		/**
		 * Counts one extra row for the load-more footer when more data may exist.
		 */
		@Override
		public int getCount() {
			int num = 0;
			switch(mtype) {
			case 1:
				num = user4Searchs.size();
				if (hasMoreSearch) num++;
				break;
			case 2:
				num = user4Recents.size();
				// More recent rows exist only when every loaded page was full and pages remain:
				// with pageIndex 2, 40 rows and 3 pages it is true, giving 41 rows; with 35 rows
				// it is false.
				hasMoreRecent = ((num == (pageIndex * 20)) && (pageIndex <= pages)) && (num > 0);
				if (hasMoreRecent) num++;
				break;
			case 3:
				num = friends.size();
				if (hasMoreFriend) num++;
				break;
			}
			return num;
		}

		/**
		 * Rows are resolved through TagType on the clicked view, so no item or id lookup is
		 * needed.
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
	    public View getView(int position , View view , ViewGroup parent) {
	    	String name = null;
	    	String url = null;
	    		
	        switch(mtype) {
	        case 1:
	        	// The position just past the data is the footer row.
	        	if(position == user4Searchs.size() && hasMoreSearch) {
		            // A recycled footer view keeps its ToLoadMoreView as the tag of its progress
		            // bar, so it only needs its loading state refreshed.
		            if ((null != view) && (null != view.findViewById(R.id.loadMoreProgressBar))) {
		                ToLoadMoreView to_load_view = (ToLoadMoreView) view.findViewById(R.id.loadMoreProgressBar).getTag();
		                to_load_view.initData(isLoadingMoreSearch);
		            } else {
		                // mtype is passed along; loadMore switches on an Integer tag with these
		                // same 1, 2 and 3 values.
		                return new ToLoadMoreView(minflater, clickListener, isLoadingMoreSearch, mtype).getView();
		            }
		            return view;
		        }
	        	
	        	User4Search vo = user4Searchs.get(position);
	    		name = vo.getUserName();
	    		url = vo.getPhotoURL();
	    		
	        	break;
	        case 2:
	        	if(position == user4Recents.size() && hasMoreRecent) {
		            if ((null != view) && (null != view.findViewById(R.id.loadMoreProgressBar))) {
		                ToLoadMoreView to_load_view = (ToLoadMoreView) view.findViewById(R.id.loadMoreProgressBar).getTag();
		                to_load_view.initData(isLoadingMoreRecent);
		            } else {
		                return new ToLoadMoreView(minflater, clickListener, isLoadingMoreRecent, mtype).getView();
		            }
		            return view;
		        }
	        	
	        	UserVO userVO = user4Recents.get(position);
	        	name = userVO.getUserName();
	    		url = userVO.getPhotoURL();
	    		
	        	break;
	        case 3:
	        	if(position == friends.size() && hasMoreFriend) {
		            if ((null != view) && (null != view.findViewById(R.id.loadMoreProgressBar))) {
		                ToLoadMoreView to_load_view = (ToLoadMoreView) view.findViewById(R.id.loadMoreProgressBar).getTag();
		                to_load_view.initData(isLoadingMoreFriend);
		            } else {
		                return new ToLoadMoreView(minflater, clickListener, isLoadingMoreFriend, mtype).getView();
		            }
		            return view;
		        }
	        	
	        	UserRelationBean user = friends.get(position);
	    		name = user.getUserName();
	    		url = user.getPhotoURL();
	    		
	        	break;
	        }
	    		
	        // A recycled footer has no userName view, so it cannot be reused as a user row and a
	        // new row is inflated.
	        if ((view == null) || (view.findViewById(R.id.userName) == null)) {
	        	view = minflater.inflate(R.layout.post_at_user_view_item, null);
	        	view.findViewById(R.id.hitUser).setOnClickListener(clickListener);
	        	
	        	TagType tag = new TagType(mtype, position);
	        	view.findViewById(R.id.hitUser).setTag(tag);
	        }
	        
	        SmartImageView userPhoto = (SmartImageView) view.findViewById(R.id.userPhoto);
	        TextView userName = (TextView) view.findViewById(R.id.userName);
	        // The tag is updated on every bind because a recycled row can move to another position
	        // or list.
	        TagType tag = (TagType) view.findViewById(R.id.hitUser).getTag();
	        tag.setTagType(mtype, position);
    		
    		// The two drawables are fallbacks passed along with the photo address.
    		userPhoto.setImageUrl(url, R.drawable.big_photo_for_not_image, R.drawable.to_follower_friend_photo_default);
	        userName.setText(name);
	       
	        return view;
	    }
    
    }
    
    
    /**
     * Handles every button and row click, and load-more requests from footer rows.
     */
    private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore {
    	@Override
    	public void onClick(View v) {
    		switch(v.getId()) {
 
    		// Returns to the recent and friends lists; the typed text and search results are kept.
    		case R.id.cancelSearch:
    			doingSearch.setVisibility(View.VISIBLE);
    			cancelSearch.setVisibility(View.GONE);
    			userSearchTextClear.setVisibility(View.GONE);
    			
    			recentAndUserView.setVisibility(View.VISIBLE);
    			
    			userSearchText.clearFocus();
    			userSearchText.setCursorVisible(false);
    			InputMethodManager imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(userSearchText.getWindowToken(), 0);
    			break;
    		// Setting empty text fires afterTextChanged, which cancels any running search and then
    		// stops at the empty-keyword check.
    		case R.id.userSearchTextClear:
    			userSearchText.setText("");
    			break;
    		// Hides the lists, shows the search controls and toggles the keyboard open.
    		case R.id.doingSearch:
    			doingSearch.setVisibility(View.GONE);
    			cancelSearch.setVisibility(View.VISIBLE);
    			userSearchTextClear.setVisibility(View.VISIBLE);
    			
    			recentAndUserView.setVisibility(View.GONE);
    			
    			userSearchText.requestFocus();
    			userSearchText.setCursorVisible(true);
    			InputMethodManager imm1= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    			imm1.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    			break;
    		// Switches tabs by swapping button styles and which list is visible; neither list is
    		// reloaded.
    		case R.id.recentAt:
    			recentAt.setTextColor(0xffffffff);
    			followAt.setTextColor(getResources().getColorStateList(R.drawable.post_at_user_btn_recent_follow_color));
    			recentAt.setBackgroundResource(R.drawable.post_at_user_btn_recent_at_selected);
    			followAt.setBackgroundResource(R.drawable.post_at_user_btn_follow_at);
    			
    			recentList.setVisibility(View.VISIBLE);
    			followList.setVisibility(View.GONE);
    			break;
    		case R.id.followAt:
    			recentAt.setTextColor(getResources().getColorStateList(R.drawable.post_at_user_btn_recent_follow_color));
    			followAt.setTextColor(0xffffffff);
    			recentAt.setBackgroundResource(R.drawable.post_at_user_btn_recent_at);
    			followAt.setBackgroundResource(R.drawable.post_at_user_btn_follow_at_selected);
    			
    			recentList.setVisibility(View.GONE);
    			followList.setVisibility(View.VISIBLE);
    			break;
    		// The row's TagType says which list and position were tapped.
    		case R.id.hitUser:
    			String userName = null;
    			String photoURL = null;
    			
    			TagType tag = (TagType) v.getTag();
    			switch (tag.type) {
    			case 1:
    				User4Search user4Search = user4Searchs.get(tag.index);
    				userName = user4Search.getUserName();
    				photoURL = user4Search.getPhotoURL();
    				break;
    			case 2:
    				UserVO userVO = user4Recents.get(tag.index);
    				userName = userVO.getUserName();
    				photoURL = userVO.getPhotoURL();
    				break;
    			case 3:
    				UserRelationBean userRelationBean = friends.get(tag.index);
    				userName = userRelationBean.getUserName();
    				photoURL = userRelationBean.getPhotoURL();
    				break;
    			}
    			
    			// A failed save is only logged; the chosen name is still returned.
    			Boolean isOK = UserUtil.addRecentAtUsers(db.getWritableDatabase(), UserAgent.getCurrentUser().getID(), userName, photoURL);
    			if (isOK) {
    				Log.e(LogTag, "addRecentAtUsers success.");
				} else{
					Log.e(LogTag, "addRecentAtUsers error.");
				}
    			
    			Intent intent = new Intent();
    			intent.putExtra("AtUser", userName);
    			setResult(RESULT_OK, intent);
    			// back closes the database and finishes, which sends the RESULT_OK Intent to the
    			// caller.
    			back(null);
    			break;
    		}
    	}

		@Override
		public void loadMore(View v) {
			// Footers whose tag is not 1, 2 or 3, or is missing, start nothing.
			Integer type = (Integer) v.getTag();
			if(type != null) {
				switch(type) {
	    		case 1:
	    			// Ignored while a page of the same list is loading, so one list never has two
	    			// page requests at once.
	    			if(!isLoadingMoreSearch) {
	    				apiMore = new APIHandler();
	    				apiMore.apiExecute(API_SEARCH_MORE);
	    			}
	    			break;
	    		case 2:
	    			if(!isLoadingMoreRecent) {
	    				api4Recent = new APIHandler();
	    				api4Recent.apiExecute(API_RECENT_LIST);
	    			}
	    			break;
	    		case 3:
	    			if(!isLoadingMoreFriend) {
	    				api4Frient = new APIHandler();
	    				api4Frient.apiExecute(API_FRIEND_LIST);
	    			}
	    			break;
	    		}
			}
		}
    }
    
    /**
     * Starts a new search each time the text settles on a non-empty keyword that differs from the
     * current one.
     */
    private class SearchTextWatcher implements TextWatcher {
    	@Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {}

    	@Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {}

    	@Override
        public void afterTextChanged(Editable s) {
    		Log.e(LogTag, "3 s: " + s.toString());
    		// An unfinished search is cancelled, its spinner is hidden and searchText is cleared,
    		// so the new keyword always runs even if it equals the old one.
    		if(api != null) {
    			if (api.getStatus() != AsyncTask.Status.FINISHED) {
    				tokenSearchView.setVisibility(View.VISIBLE);
    				searchProgressBar.setVisibility(View.GONE);
    				searchText = null;
    			}
    			api.cancel(true);
    			api = null;
    		}
            String keyword = s.toString();
            
            // Empty text starts no search, and the old results remain in the list.
            if (keyword.length() <= 0) return;
            
            // The same keyword after a finished search is not searched again.
            if ((searchText == null) || !searchText.equals(keyword)) {
                searchText = keyword;
                api = new APIHandler();
                api.apiExecute(API_SEARCH_USER);
            }
        }
    }
    
    /**
     * Tag on each row's hit area; mutable so that recycled rows can be pointed at new positions.
     */
    private class TagType {
    	int type;
    	int index;
    	
    	public TagType(int type, int index) {
    		this.type = type;
    		this.index = index;
    	}
    	
    	public void setTagType(int type, int index) {
    		this.type = type;
    		this.index = index;
    	}
    }

}
