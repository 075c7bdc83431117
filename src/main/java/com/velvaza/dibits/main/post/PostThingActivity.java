/*
 * Lets the user pick a thing name by searching, then returns it as the activity result in the
 * extra "ThingName". Each edit in the search box starts an APIHandler task that fetches up to 20
 * things and writes them into things4Search on the UI thread. Index 0 of that list holds a
 * synthetic Thing with ID -1 carrying the typed text, and a load-more footer row appears after a
 * full page. When a row is picked, the list is parked in the static things4SearchTmp so a later
 * launch given a ThingName can show it without searching. Back cancels both pending tasks.
 */
package com.velvaza.dibits.main.post;

import android.app.Activity;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.thing.Thing;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class PostThingActivity extends WoulaActivity
{
	public static final String LogTag = "woula.postthing";
	
	/**
	 * Request codes that APIHandler receives and returns, so onPreExecute and onPostExecute pick
	 * the matching branch.
	 */
	public static final int API_SEARCH_THING = 1;
	public static final int API_SEARCH_MORE = 2;
	/**
	 * First-page and load-more tasks are kept apart so each can be cancelled on its own.
	 */
	private APIHandler api;
	private APIHandler apiMore;
	private View tokenSearchView;
	private View searchProgressBar;
	private ListView listView;
	private ListAdapter madapter;
	private ClickListener clickListener;
	/**
	 * True only when the last fetched page held 20 items; it makes getCount add the footer row.
	 */
	private boolean hasMoreSearchThings = false;
	/**
	 * Set while a load-more task runs, so loadMore ignores repeat taps and the footer shows its
	 * busy state.
	 */
	private boolean isLoadingMoreSearch = false;
	/**
	 * Static, so the list outlives this activity instance; it is read and cleared in onCreate.
	 */
	public static ArrayList<Thing> things4SearchTmp;
	private ArrayList<Thing> things4Search = new ArrayList<Thing>();
	private EditText thingSearchText;
	private SearchTextWatcher searchTextWatcher;
	/**
	 * Last query text, which afterTextChanged also compares against to skip repeated text events.
	 */
	private String searchText;
	/**
	 * Set when the activity starts with no name, so onStart shows the keyboard once.
	 */
	private boolean isSHowIMM = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_thing_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		GlobalVariable.setActivity(this);
		thingSearchText = (EditText)findViewById(R.id.thingSearchText);
		tokenSearchView = findViewById(R.id.tokenSearchView);
		searchProgressBar = findViewById(R.id.searchProgressBar);
		listView = (ListView)findViewById(R.id.thingList);
		clickListener = new ClickListener();
		findViewById(R.id.userSearchTextClear).setOnClickListener(clickListener);
		String thingName = getIntent().getStringExtra("ThingName");
		// With no name there is nothing to search yet: drop any cached results and ask for the
		// keyboard.
		if (thingName == null || thingName.length() <= 0) {
			PostThingActivity.things4SearchTmp = null;
			isSHowIMM = true;
		} else {
			searchText = thingName;
			thingSearchText.setText(thingName);
			// Puts the caret at the end of the prefilled text.
			thingSearchText.setSelection(thingName.length(), thingName.length());
			// Searches only when no cached results exist; otherwise the list passed from the
			// previous selection is reused.
			if (PostThingActivity.things4SearchTmp == null ||
					PostThingActivity.things4SearchTmp.size() == 0) {
				api = new APIHandler();
				api.apiExecute(PostThingActivity.API_SEARCH_THING);
			} else {
				// reuse the results kept from the previous visit
				things4Search.addAll(PostThingActivity.things4SearchTmp);
				PostThingActivity.things4SearchTmp = null;
			}
		}
		// The watcher is attached after the setText above, so the prefilled name does not fire a
		// second search.
		searchTextWatcher = new SearchTextWatcher();
		thingSearchText.addTextChangedListener(searchTextWatcher);
		madapter = new ListAdapter(getLayoutInflater());
		listView.setAdapter(madapter);
		// Touching the list hides the keyboard; returning false lets the list still scroll and
		// take clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
            	thingSearchText.clearFocus();
            	InputMethodManager imm = (InputMethodManager)
                		getSystemService(Context.INPUT_METHOD_SERVICE);
           		imm.hideSoftInputFromWindow(thingSearchText.getWindowToken(), 0);
            	return false;
            }  
        });
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag is cleared first so the keyboard is forced open only on the first start.
		if (isSHowIMM) {
			isSHowIMM = false;
			thingSearchText.requestFocus();
			InputMethodManager imm = (InputMethodManager)
	        		getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			thingSearchText.clearFocus();
			InputMethodManager imm = (InputMethodManager)
	        		getSystemService(Context.INPUT_METHOD_SERVICE);
	   		imm.hideSoftInputFromWindow(thingSearchText.getWindowToken(), 0);
		}
	}
	
	/**
	 * Cancels both tasks so no result is applied after finish; the view argument is not used.
	 */
	public void back(View view) {
		if (api != null) { api.cancel(true); api = null; }
		if (apiMore != null) { apiMore.cancel(true); apiMore = null; }
		thingSearchText.clearFocus();
		InputMethodManager imm = (InputMethodManager)
        		getSystemService(Context.INPUT_METHOD_SERVICE);
   		imm.hideSoftInputFromWindow(thingSearchText.getWindowToken(), 0);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key cancels the same tasks as back(), then default handling closes the
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK)  {
			if (api != null) { api.cancel(true); api = null; }
			if (apiMore != null) { apiMore.cancel(true); apiMore = null; }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One-shot task: each search makes a new instance, and tmp carries the fetched page from the
	 * background thread to onPostExecute.
	 */
	private class APIHandler extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Set by apiExecute before execute, because onPreExecute runs before doInBackground and
		 * has no access to the params.
		 */
		private int curAPI;
		private ArrayList<Thing> tmp = null;
		@Override
		protected Integer doInBackground(Integer... params) {
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				// MIN_VALUE matches no case in onPostExecute, so the list is left untouched.
				return Integer.MIN_VALUE;
			}
			int api;
			api = params[0];
			Log.e(LogTag, "api: " + api);
			try {
				switch (api) {
				case API_SEARCH_THING: {
					// The first page is requested with arguments 1 and 20.
					tmp = SearchApi.searchThing(searchText, 1, 20);
					break;
				}
				case API_SEARCH_MORE: {
					// The start argument is the current list size, placeholder included; with the
					// placeholder and 20 results loaded it is 21.
					tmp = SearchApi.searchThing(
							searchText, things4Search.size(), 20);
					break;
				}
				default: {
					break;
				}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// the api code tells onPostExecute which result to handle
	    	return api;
		}

		@Override
	    protected void onPostExecute(Integer api) {
			try {
				switch (api) {
				case API_SEARCH_THING: {
					tokenSearchView.setVisibility(View.VISIBLE);
					searchProgressBar.setVisibility(View.GONE);
					// The list is rebuilt: a fresh placeholder holding searchText first, then the
					// results.
					things4Search.clear();
					Thing newThing = new Thing(searchText);
					newThing.setThingID(-1);
					things4Search.add(newThing);
					hasMoreSearchThings = false;
					if (tmp != null && tmp.size() > 0) {
						things4Search.addAll(tmp);
						// A full page of 20 suggests more may exist; 7 results leave the footer
						// hidden.
						if (tmp.size() >= 20) {
							hasMoreSearchThings = true;
						}
					}
					madapter.notifyDataSetChanged();
					break;
				}
				case API_SEARCH_MORE: {
					// Cleared first so the footer returns to idle and loadMore accepts the next
					// tap.
					isLoadingMoreSearch = false;
					hasMoreSearchThings = false;
					if (tmp != null && tmp.size() > 0) {
						things4Search.addAll(tmp);
						if (tmp.size() >= 20) {
							hasMoreSearchThings = true;
						}
					}
					madapter.notifyDataSetChanged();
					break;
				}
				default : {
					break;
				}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
			
		@Override
	    protected void  onPreExecute(){
			switch (curAPI) {
			case API_SEARCH_THING: {
				// Swaps the token area for a spinner while the first page loads; onPostExecute
				// swaps them back.
				tokenSearchView.setVisibility(View.GONE);
				searchProgressBar.setVisibility(View.VISIBLE);
				break;
			}
			case API_SEARCH_MORE: {
				isLoadingMoreSearch = true;
				break;
			}
			default:break;
			}
	    }

		/**
		 * Records the request code in curAPI before execute, since execute calls onPreExecute
		 * right away. It returns null, without running, when params is null.
		 */
		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params) {
			AsyncTask<Integer, Void, Integer> ret = null;
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
			} else {
				curAPI = params[0];
				ret = super.execute(params);
			}
			return ret;
		}
	}
	
	/*
	 *  Adapter
	 */
	private class ListAdapter extends BaseAdapter
	{
		private LayoutInflater minflater;
		public ListAdapter(LayoutInflater inflater) {minflater = inflater;}
		@Override
		public int getCount() {
			int ret = things4Search.size();
			if (hasMoreSearchThings) {++ret;}
			return ret;
		}
		@Override
		public Object getItem(int position) {
			// Rows find their Thing by the position stored in the hitThing tag, so items and ids
			// are not looked up here.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = null;
			try {
				// The extra row counted by getCount is the load-more footer.
				if (position == things4Search.size()) {
					if (convertView != null &&
							convertView.findViewById(R.id.loadMoreProgressBar) != null) {
						// The footer's ToLoadMoreView is stored as the tag of its progress bar and
						// refreshed with the current loading state.
						ToLoadMoreView toLoadMoreView = (ToLoadMoreView)
								convertView.findViewById(
										R.id.loadMoreProgressBar).getTag();
						toLoadMoreView.initData(isLoadingMoreSearch);
						ret = convertView;
					} else {
						ToLoadMoreView toLoadMoreView = new ToLoadMoreView(
								minflater, clickListener, isLoadingMoreSearch, 1);
						ret = toLoadMoreView.getView();
					}
				} else {
					Thing vo = things4Search.get(position);
					// A negative ID marks the placeholder row that offers the typed text itself.
					if (vo.getID() < 0) {
						if (convertView == null || 
								convertView.findViewById(R.id.postThingNew) == null) {
							convertView = minflater.inflate(R.layout.post_thing_new_item, null);
							convertView.findViewById(R.id.hitThing).
								setOnClickListener(clickListener);
						}
						// The tag is reset on each bind because recycled rows move between
						// positions.
						convertView.findViewById(R.id.hitThing).setTag(position);
						TextView thingName = (TextView) convertView.findViewById(R.id.thingName);
						thingName.setText(vo.getThingName());
					} else {
						if (convertView == null || 
								convertView.findViewById(R.id.thingPhoto) == null) {
							convertView = minflater.inflate(R.layout.tag_hot_thing_item, null);
							// The rate field is hidden once, when the row is inflated.
							convertView.findViewById(R.id.thingRate).setVisibility(View.GONE);
							convertView.findViewById(R.id.hitThing).
								setOnClickListener(clickListener);
						}
						convertView.findViewById(R.id.hitThing).setTag(position);
						SmartImageView thingPhoto = (SmartImageView) convertView
								.findViewById(R.id.thingPhoto);
						thingPhoto.setImageUrl(vo.getPhotoURL(), R.drawable.tag_hot_thing_default);
						TextView thingName = (TextView) convertView.findViewById(R.id.thingName);
						thingName.setText(vo.getThingName());
						TextView haveCount = (TextView) convertView.findViewById(R.id.haveCount);
						TextView wantCount = (TextView) convertView.findViewById(R.id.wantCount);
						TextView likeCount = (TextView) convertView.findViewById(R.id.likeCount);
						haveCount.setText("" + vo.getHaveCount());
						wantCount.setText("" + vo.getWantCount());
						// The third count shows have plus want, for example 3 and 5 give 8.
						likeCount.setText("" + (vo.getHaveCount() + vo.getWantCount()));
					}
					ret = convertView;
				}
			} catch (Throwable e) {
				// Any failure yields an empty View, so the list still draws.
				ret = new View(PostThingActivity.this);
				e.printStackTrace();
			}
			return ret;
		}
	}
	
	/*
	 *  ClickListener
	 */
	private class ClickListener implements View.OnClickListener, ToLoadMoreView.ToLoadingMore
	{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.userSearchTextClear: {
				thingSearchText.setText("");
				break;
			}
			case R.id.hitThing: {
				// The position comes from the tag set in getView.
				Thing vo = things4Search.get(
						((Integer) view.getTag()).intValue());
				Intent result = new Intent();
				result.putExtra("ThingName", vo.getThingName());
				PostThingActivity.this.setResult(Activity.RESULT_OK, result);
				// Parks the list so the next launch given this name can skip the search.
				PostThingActivity.things4SearchTmp = things4Search;
				back(null);
				break;
			}
			default:break;
			}
		}

		@Override
		public void loadMore(View view) {
			// A load-more task already running makes further taps do nothing.
			if (isLoadingMoreSearch) {
				return;
			}
			apiMore = new APIHandler();
			apiMore.apiExecute(API_SEARCH_MORE);
		}
	}
	
	/*
	 *  SearchTextWatcher
	 */
	private class SearchTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

		}
		
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
		}

		public void afterTextChanged(Editable e) {
			Log.e(LogTag, "3 s: " + e.toString());
			// Cancels the running search so its result is not applied to the new text.
			if (api != null) { api.cancel(true); }
			String s = e.toString();
			// Empty text and unchanged text both leave the list as it is.
			if (s.length() <= 0) {
				return;
			}
			if (searchText != null && searchText.equals(s)) {
				return;
			}
			searchText = s;
			
			// Keeps a placeholder at index 0, renaming the existing one or inserting a new one in
			// front of the results.
			if (things4Search.size() > 0) {
				Thing vo = things4Search.get(0);
				if (vo.getID() < 0) {
					vo.setThingName(s);
				} else {
					Thing newThing = new Thing(searchText);
					newThing.setThingID(-1);
					things4Search.add(0, newThing);
					madapter.notifyDataSetChanged();
				}
			}
			api = new APIHandler();
			api.apiExecute(API_SEARCH_THING);
		}
	}
}
