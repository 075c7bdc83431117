/*
 * Shows the posts that mention the current user as a paged list, fetching 20 at a time from the
 * notice API on an AsyncTask and opening profile, post or thing screens when parts of a row are
 * tapped. onCreate requires a userID extra but only checks that it is present; the fetch itself
 * uses UserAgent's current user. APIHandler fills the shared ats list and the hasMoreAt and
 * isLoadingMoreAt flags in onPostExecute, and the adapter reads them directly, so each
 * notifyDataSetChanged reflects the latest page. A user-name lookup goes through the same task
 * type and uses findText and findUser to carry its input and result.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits2.client.api.NoticeApi;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.post.Post;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyAtActivity extends WoulaActivity{
	public static final String LogTag = "woula.notifyat";
	public static final String UserID = "userID";
	
	/**
	 * Action codes for TextClickSpan; they share the values 1 to 3 with the API_ codes below, but
	 * the two sets are never compared with each other.
	 */
	public static final int TEXT_CLICK_USER_ID = 1;
	public static final int TEXT_CLICK_THING_ID = 2;
	public static final int TEXT_CLICK_USER_NAME = 3;
	
	/**
	 * Request codes for APIHandler, which both onPreExecute and onPostExecute switch on.
	 */
	public static final int API_LIST_AT = 1;
	public static final int API_MORE_AT = 2;
	public static final int API_FIND_USER = 3;
	private APIHandler api;

	private ListView listView;
	private NotifyReplyListAdapter madapter;
	private ClickListener clickListener;
	
	/**
	 * True when the last page came back full, which adds a load-more footer row to the list.
	 */
	private boolean hasMoreAt = false;
	/**
	 * Set in onPreExecute for a next-page request and cleared when it finishes, so loadMore cannot
	 * start a second page request while one is running.
	 */
	private boolean isLoadingMoreAt = false;
	private ArrayList<Post> ats = new ArrayList<Post>();
	private TinyUser findUser;
	private String findText;
	
	private int userID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notify_at_view);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobclickAgent.onEvent(this, "NotifyAt", "enterPage");
		
		GlobalVariable.setActivity(this);
		
		Intent intent = getIntent();
		// Integer.MIN_VALUE is the sentinel for a missing extra; the activity then finishes
		// without creating the task, so api stays null.
		userID = intent.getIntExtra(UserID, Integer.MIN_VALUE);
		if(userID == Integer.MIN_VALUE){
			Log.e(LogTag, "用户ID有误，请确认。");
			Toast.makeText(this, "用户ID有误，请确认", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			listView = (ListView)findViewById(R.id.listView);
			madapter = new NotifyReplyListAdapter(this.getLayoutInflater());
			listView.setAdapter(madapter);
			
			clickListener = new ClickListener();
			// Registering the listener makes the progress overlay clickable, but onClick has no
			// case for its id, so taps on it do nothing.
			findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
			
			api = new APIHandler();
			api.apiExecute(API_LIST_AT);
		}
		
	}
	
	/**
	 * Only the most recently created task is cancelled, because api is reassigned on every
	 * request.
	 */
	public void back(View v){
		if(api != null){
			api.cancel(true);
		}
		finish();
	}
	
	private final class NotifyReplyListAdapter extends BaseAdapter{
		public static final String rsstring = "@([^\\s:：，,.。@]+)";
		private LayoutInflater minflater;
		private int color1; //19A3A7
		
		private int color2;
		
		public NotifyReplyListAdapter(LayoutInflater inflater){
			minflater = inflater;
			color1 = Color.parseColor("#19A3A7");
			color2 = Color.parseColor("#262626");
		}

		@Override
		public int getCount() {
			// One extra position for the footer row when more pages may exist; with 20 posts and
			// hasMoreAt set, the count is 21.
			int num = ats.size();
			if(hasMoreAt){
				num += 1;
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// The position just past the last post is the footer row.
			if(position == ats.size()){
				//加载更多
				if(convertView == null || convertView.findViewById(R.id.loadMoreProgressBar) == null){
					ToLoadMoreView tomoreview = new ToLoadMoreView(minflater, clickListener, isLoadingMoreAt, 0);
					v = tomoreview.getView();
				}else{
					v = convertView;
					ToLoadMoreView tomoreview = (ToLoadMoreView)v.findViewById(R.id.loadMoreProgressBar).getTag();
					tomoreview.initData(isLoadingMoreAt);
				}
				
			}else{
				if(convertView == null || convertView.findViewById(R.id.hitUser) == null){
					v = minflater.inflate(R.layout.notify_at_view_item, null);
					v.findViewById(R.id.hitUser).setOnClickListener(clickListener);
					v.findViewById(R.id.hitOnePost).setOnClickListener(clickListener);
				}else{
					v = convertView;
				}
				
				// Row positions are stored again on every bind because recycled rows keep the old
				// position; ClickListener uses them to index ats.
				v.findViewById(R.id.hitUser).setTag(position);
				v.findViewById(R.id.hitOnePost).setTag(position);
				
				final Post vo = ats.get(position);
				SmartImageView userPhoto = (SmartImageView)v.findViewById(R.id.userPhoto);
				userPhoto.setImageUrl(vo.getPublisher().getPhotoURL(), R.drawable.to_follower_friend_photo_default);
				
				String type = "";
				int typeColor = 0;
				String spStr = "  ";
				int sp = spStr.length();
				// The branches are tested in order, so each "<" bound only matters after the
				// earlier ranges are ruled out. For example, 1250 falls into the second branch and
				// 4150 into the third. Any type of 2300 or more outside 3100 to 4299 gets an empty
				// label and colour 0.
				if(vo.getType() < 1200
						|| vo.getType() >= 3100 && vo.getType() < 3200){
					type = "我有啦";
					typeColor = Color.rgb(250, 124, 85);
				}else if(vo.getType() < 1300
						|| vo.getType() >= 3200 && vo.getType() < 3300){
					type = "我想要";
					typeColor = Color.rgb(255, 209, 90);
				}else if(vo.getType() < 2200
						|| vo.getType() >= 4100 && vo.getType() < 4200){
					type = "喜欢";
					typeColor = Color.rgb(250, 142, 142);
				}else if(vo.getType() < 2300
						|| vo.getType() >= 4200 && vo.getType() < 4300){
					type = "不喜欢";
					typeColor = Color.rgb(228, 195, 124);
				}else{
					type = "";
					typeColor = 0;
				}
				
				int typeLength = type.length();
				
				// The text is laid out as name, two spaces, type label, two spaces, thing name.
				// With the name "Amy" and the label "喜欢", the label spans 5 to 7 and the thing
				// name starts at 2*2+3+2 = 9. The offsets below follow this layout.
				SpannableStringBuilder span = new SpannableStringBuilder();
				span.append(vo.getPublisher().getUserName());
				span.append(spStr);
				span.append(type);
				span.append(spStr);
				span.append(vo.getThing().getThingName());
				
				int nameLenght = vo.getPublisher().getUserName().length();
				int thingLength = vo.getThing().getThingName().length();
				
				span.setSpan(new TextClickSpan(TEXT_CLICK_USER_ID, vo.getPublisher().getID()), 0, nameLenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#573F33")), 0, nameLenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(typeColor), (nameLenght + sp), (nameLenght + sp + typeLength), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new TextClickSpan(TEXT_CLICK_THING_ID, vo.getThing().getID()), (sp*2+nameLenght+typeLength), (sp*2+nameLenght+typeLength+thingLength), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(color1), (sp*2+nameLenght+typeLength), (sp*2+nameLenght+typeLength+thingLength), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				TextView replyUserName = (TextView)v.findViewById(R.id.replyUserName);
				// Without LinkMovementMethod, the TextClickSpan taps on the name and thing would
				// not be delivered.
				replyUserName.setMovementMethod(LinkMovementMethod.getInstance());
				replyUserName.setText(span);
				
				TextView timeText = (TextView)v.findViewById(R.id.timeText);
				timeText.setText(vo.getPublished().toString());
				
				TextView replyText = (TextView)v.findViewById(R.id.replyText);
				String rt = vo.getContent();
				if(rt == null || rt.length() == 0){
					replyText.setVisibility(View.GONE);
				}else{
					replyText.setVisibility(View.VISIBLE);
					Pattern p = Pattern.compile(rsstring);
					Matcher m = p.matcher(rt);
					SpannableStringBuilder as = new SpannableStringBuilder();
					as.append(rt);
					as.append("\n");
					// The whole reply is drawn in color2 first; each mention is then recoloured
					// with color1. The appended newline lies outside every span.
					as.setSpan(new ForegroundColorSpan(color2), 0, rt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					int start = 0;
					int end = 0;
					while(m.find()){
						// Group 1 excludes the @, so the start is moved back one character so that
						// the @ is highlighted too.
						start = m.start(1) - 1;
						end = m.end(1);
						as.setSpan(new ForegroundColorSpan(color1), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					replyText.setText(as);
				}
				
			}
			
			return v;
		}

	}
	
	private class ClickListener implements OnClickListener, ToLoadMoreView.ToLoadingMore{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.hitUser:
				Log.e(LogTag, "hitUser index: " + v.getTag());
				// The tag holds the boxed Integer position set in getView.
				Post vo = ats.get((Integer)v.getTag());
				Intent intent = new Intent(NotifyAtActivity.this, IActivity.class);
				intent.putExtra("userID", vo.getPublisher().getID().intValue());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.hitOnePost:
				Log.e(LogTag, "hitOnePost index: " + v.getTag());
				Post vo1 = ats.get((Integer)v.getTag());
				Intent intent1 = new Intent(NotifyAtActivity.this, OnePostHomeActivity.class);
				// For type 3200, the post opened is the one whose id comes from getOriID rather
				// than the post's own id.
				if(vo1.getType().shortValue() == 3200){
					intent1.putExtra("postID", vo1.getOriID());
				}else{
					intent1.putExtra("postID", vo1.getID());
				}
				startActivity(intent1);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			}
		}

		@Override
		public void loadMore(View v) {
			if(!isLoadingMoreAt){
				api = new APIHandler();
				api.apiExecute(API_MORE_AT);
			}
		}
		
	}
	
	/**
	 * Each request uses a new instance, because an AsyncTask can only be executed once. apiExecute
	 * records curAPI before execute so that onPreExecute, which receives no parameters, can
	 * branch. doInBackground returns the request code for onPostExecute to dispatch on. Any
	 * Throwable is swallowed, which leaves tmp or findUser null.
	 */
	private class APIHandler extends AsyncTask<Integer, Void, Integer>{
		private int curAPI;
		private ArrayList<Post> tmp = null;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Integer.MIN_VALUE matches no case in onPostExecute, so nothing in the UI changes.
			if(params == null){
				Log.e(LogTag, "api params are not right.");
				return Integer.MIN_VALUE;
			}
			int api = params[0];
			try{
				switch(api){
				case API_LIST_AT:
				case API_MORE_AT:
					// The start index is one past the posts already loaded: the first request asks
					// from 1, and after one full page the next asks from 21, 20 at a time.
					tmp = NoticeApi.getUserNoticePostAtMes(UserAgent.getCurrentUser().getID(), ats.size() + 1, 20);
					
					break;
				case API_FIND_USER:
					// findUser is cleared first so that a failed or thrown lookup shows as "not
					// found" instead of reusing an earlier result.
					findUser = null;
					findUser = SearchApi.findUserByUserName(findText);
					break;
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
			return api;
		}

		@Override
		protected void onPostExecute(Integer api) {
			switch(api){
			case API_LIST_AT:
				hideProgressBar();
				hasMoreAt = false;
				if(tmp != null){
					Log.e(LogTag, "replies:" + tmp.size());
					// A full page of 20 means more may follow, and fewer ends paging. If there are
					// exactly 20 posts in total, the footer shows once and the next request
					// returns none and removes it.
					if(tmp.size() >= 20){
						hasMoreAt = true;
					}
					ats.addAll(tmp);
					tmp.clear();
					tmp = null;
				}
				madapter.notifyDataSetChanged();
				break;
			case API_MORE_AT:
				// Next-page requests use the footer spinner rather than the overlay, so only the
				// loading flag is cleared here.
				isLoadingMoreAt = false;
				hasMoreAt = false;
				if(tmp != null){
					Log.e(LogTag, "replies:" + tmp.size());
					if(tmp.size() >= 20){
						hasMoreAt = true;
					}
					ats.addAll(tmp);
					tmp.clear();
					tmp = null;
				}
				madapter.notifyDataSetChanged();
				break;
			case API_FIND_USER:
				hideProgressBar();
				if(findUser == null){
					Toast.makeText(NotifyAtActivity.this, "找不到 \"" + findText + "\"，也许TA已经改名字啦!", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(NotifyAtActivity.this, IActivity.class);
					intent.putExtra("userID", findUser.getID().intValue());
					startActivity(intent);
				}
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			// A first load or name lookup shows the full progress overlay, while a next-page
			// request only marks the footer as loading.
			switch(curAPI){
			case API_LIST_AT:
			case API_FIND_USER:
				showProgressBar();
				break;
			case API_MORE_AT:
				isLoadingMoreAt = true;
				break;
			}
		}
		
		/**
		 * Returns null without starting the task when params is null; a varargs call with one code
		 * always passes a non-null array.
		 */
		private AsyncTask<Integer, Void, Integer> apiExecute(Integer... params){
			if(params == null){
				Log.e(LogTag, "api params are not right.");
				return null;
			}
			curAPI = params[0];
			return super.execute(params);
		}
		
	};
	
	public void showProgressBar(){
		findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}
	
	public void hideProgressBar(){
		findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}
	
	
	/**
	 * type chooses the action, and obj carries the matching value: an Integer id for the user and
	 * thing codes, or a String name for TEXT_CLICK_USER_NAME.
	 */
	public class TextClickSpan extends ClickableSpan{
		private int type;
		private Object obj;
		public TextClickSpan(int type, Object o){
			this.type = type;
			obj = o;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Clickable text is drawn in this colour without the usual link underline.
			ds.setColor(Color.parseColor("#0db0b6"));
			ds.setUnderlineText(false);
		}
		
		@Override
		public void onClick(View widget) {
			switch(type){
			case TEXT_CLICK_USER_ID:
				Intent intent = new Intent(NotifyAtActivity.this, IActivity.class);
				intent.putExtra("userID", ((Integer)obj).intValue());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case TEXT_CLICK_THING_ID:
				Intent intent1 = new Intent(NotifyAtActivity.this, Thing2Activity.class);
				intent1.putExtra("thingID", ((Integer)obj).intValue());
				startActivity(intent1);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case TEXT_CLICK_USER_NAME:
				Log.e(LogTag, "hit user name: " + obj);
				String name = (String)obj;
				
				// The loaded posts are searched first for a publisher with exactly this name, and
				// the first match opens that profile. Only if there is no match does the name go
				// to the server search, whose result is handled in onPostExecute under
				// API_FIND_USER.
				findText = null;
				
				for(Post vo : ats){
					if(vo.getPublisher().getUserName().equals(name)){
						Intent intent2 = new Intent(NotifyAtActivity.this, IActivity.class);
						intent2.putExtra("userID", vo.getPublisher().getID().intValue());
						NotifyAtActivity.this.startActivity(intent2);
						NotifyAtActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						return;
					}
				}
				
				findText = name;
				api = new APIHandler();
				api.apiExecute(API_FIND_USER);
				break;
			}
		}
		
		
		
	}
	
	
	
}
