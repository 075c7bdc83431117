/*
 * Screen for choosing a person to mention, with three list modes kept in
 * AtPersonListActivity.showModel: 0 for recent people, 1 for followed people and 2 for search
 * results. The base class binds the fields named in initViewProperty by reflection and routes
 * clicks to the matching onClick_ methods. Each mode switch, and each finished search, stores the
 * mode and then sets the adapter again so the list rebinds. Typing starts a background name search
 * whose result replaces the shared search list. Picking a row adds the person to recent people,
 * returns the name and closes the activity.
 */
package com.velvaza.dibits.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalConst;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.main.AtPersonListActivity;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.user.FollowUser;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;
import java.util.HashMap;

public class AtPersonListView extends BaseLinearLayoutView implements
		TextWatcher, AdapterView.OnItemClickListener {

	private Button atPersonBack;
	private Button atPersonRecentPerson;
	private Button atPersonFollowPerson;
	private ImageView atPersonSearch;
	private EditText atPersonSearchContent;
	private ImageView atPersonDeleteContent;
	private ListView atPersonList;
	private AtPersonListActivity.UserAdater adapter;
	private AtPersonListActivity atPersonListActivity;
	private Handler handler;

	private ArrayList<FollowUser> list;
	/**
	 * All followed people, supplied through setTotalList and indexed by row position in mode 1.
	 */
	private ArrayList<FollowUser> totallist;

	public AtPersonListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		// The superclass call runs findView, which fills the fields used below, so it has to come
		// first or they would still be null.
		super.onFinishInflate();

		// The screen opens with the followed tab marked as selected.
		atPersonFollowPerson.setBackgroundResource(R.drawable.at_person_follow_selected);
		
		atPersonList.setOnItemClickListener(this);

		atPersonSearchContent.addTextChangedListener(this);
	}

	public void onClick_atPersonRecentPerson(View v) {
		AtPersonListActivity.showModel = 0;
		// Setting the adapter again after changing showModel makes the list redraw for the new
		// mode.
		atPersonList.setAdapter(adapter);
		
		atPersonRecentPerson.setBackgroundResource(R.drawable.at_person_recent_selected);
		atPersonFollowPerson.setBackgroundResource(R.drawable.at_person_follow_normal);
		Log.i();
	}

	public void onClick_atPersonFollowPerson(View v) {
		AtPersonListActivity.showModel = 1;
		atPersonList.setAdapter(adapter);
		
		atPersonRecentPerson.setBackgroundResource(R.drawable.at_person_recent_normal);
		atPersonFollowPerson.setBackgroundResource(R.drawable.at_person_follow_selected);
		Log.i();
	}

	public void onClick_atPersonBack(View v) {
		atPersonListActivity.finish();
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> map = new HashMap<String, ViewProperty>();
		map.put("atPersonBack", new ViewProperty(true));
		map.put("atPersonRecentPerson", new ViewProperty(true));
		map.put("atPersonFollowPerson", new ViewProperty(true));
		map.put("atPersonSearch", new ViewProperty(true));
		map.put("atPersonDeleteContent", new ViewProperty(true));
		// A value of true routes a click on that view to onClick_ plus the key. The list and the
		// search box get no such routing; they use the item-click and text listeners set in
		// onFinishInflate.
		map.put("atPersonList", new ViewProperty(false));
		map.put("atPersonSearchContent", new ViewProperty(false));
		return map;
	}

	public void setadapter(AtPersonListActivity.UserAdater adapter) {
		this.adapter = adapter;
		atPersonList.setAdapter(adapter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.i(1);
		Log.i("after" + after);
		Log.i("count" + count);
		Log.i("start" + start);
		Log.i("s" + s);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i(2);
		Log.i("before" + before);
		Log.i("count" + count);
		Log.i("start" + start);
		Log.i("s" + s);
		
		// Switches to search mode while the user types, so the list shows whatever the previous
		// search left in searchList until the new search finishes.
		atPersonList.setAdapter(adapter);
		AtPersonListActivity.showModel = 2;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// Each edit starts its own search with the whole current text, and each finished task
		// overwrites searchList.
		new SearchFollowUserTask().execute(s.toString());
		
		Log.i(3);
		Log.i("s" + s);
	}

	public void setTotalList(ArrayList<FollowUser> totallist) {
		this.totallist = totallist;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is read from the list that matches the current mode, so showModel must still
		// describe what the list is showing.
		FollowUser follow=AtPersonListActivity.showModel==1 ? totallist.get(position) :
			AtPersonListActivity.showModel==0 ? GlobalConst.recentAtPeopleList.get(position) :
			AtPersonListActivity.searchList.get(position);
		
		Integer userId = follow.getUserID();
		
		boolean isAdd=true;
		
		// A person already among recent people, compared by user ID value, is not added a second
		// time; anyone else is appended.
		for(FollowUser user:GlobalConst.recentAtPeopleList){
			if(user.getUserID().intValue() == userId.intValue()){
				isAdd=false;
				break;
			}
		}
		
		if(isAdd)
			GlobalConst.recentAtPeopleList.add(follow);
		String userName = follow.getUserName();
		Intent intent = new Intent();
		// Only the user name goes back to the caller, under the userName key.
		intent.putExtra("userName", userName);
		atPersonListActivity.setResult(Activity.RESULT_CANCELED, intent);

		atPersonListActivity.finish();
	}

	public void setActivity(AtPersonListActivity atPersonListActivity) {
		this.atPersonListActivity = atPersonListActivity;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private class SearchFollowUserTask extends
			AsyncTask<String, Void, ArrayList<FollowUser>> {

		@Override
		protected ArrayList<FollowUser> doInBackground(String... params) {

			ArrayList<FollowUser> list = null;
			try {
				// Searches followed users by name for the current user, with the numeric arguments
				// passed as written. A failed call prints the stack trace and returns null.
				list = SearchApi.findFollowUserByName(params[0],
						UserAgent.getCurrentUser().getID(), 1, 1, 20);
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<FollowUser> result) {
			super.onPostExecute(result);
						 
			if(result!=null) {
				for(FollowUser usr:result){
					Log.i(usr);
				}
			}
			// A null result becomes an empty list, so onItemClick in search mode never reads a
			// null list.
			if(result!=null)
				AtPersonListActivity.searchList = result;
			else
				AtPersonListActivity.searchList =new ArrayList<FollowUser>();

			AtPersonListActivity.showModel = 2;
			atPersonList.setAdapter(adapter);
			

		}

	}

}
