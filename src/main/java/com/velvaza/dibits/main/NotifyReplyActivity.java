/*
 * Shows the current user's reply notifications, or the replies that mention them, as a paged list,
 * and opens user or post screens when entries are tapped. onCreate checks the intent's user ID,
 * picks the mode, builds the adapter and starts an APIHandler task for the first page. Each task
 * fetches on a background thread, then in onPostExecute appends to the shared replies list, sets
 * hasMoreReply and refreshes the adapter. When more pages exist, the adapter adds one trailing
 * load-more row that calls back into ClickListener.loadMore for the next page. Lookups for a
 * clicked user name use the same task type, passing data through the findText and findUser fields.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.velvaza.dibits2.client.entity.post.PostAndReply;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotifyReplyActivity extends WoulaActivity {
	public static final String LogTag = "woula.notifyreply";
	public static final String UserID = "userID";
	public static final String TYPE = "type";
	public static final int Type_NotifyReply = 1;
	public static final int Type_NotifyReply_POST_AT = 2;

	private int userID;
	private int type = Type_NotifyReply;

	/**
	 * Set only when the last page returned at least 20 items, and getCount adds the load-more row
	 * while it is true.
	 */
	private boolean hasMoreReply = false;
	/**
	 * Set in onPreExecute and cleared in onPostExecute of a more-replies task, so loadMore can
	 * refuse to start a second one.
	 */
	private boolean isLoadingMoreReply = false;

	/**
	 * Shared by the adapter, the task and the click handlers, and only appended to in
	 * onPostExecute on the UI thread, while doInBackground reads its size for the next offset.
	 */
	private ArrayList<PostAndReply> replies = new ArrayList<PostAndReply>();

	private ClickListener clickListener;
	private NotifyReplyListAdapter madapter;

	private ListView listView;
	private TextView titleView;

	/**
	 * Selectors for TextClickSpan.onClick: obj must be an Integer for the first two and a String
	 * for the name case.
	 */
	public static final int TEXT_CLICK_USER_ID = 1;
	public static final int TEXT_CLICK_THING_ID = 2;
	public static final int TEXT_CLICK_USER_NAME = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notify_reply_view);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobclickAgent.onEvent(this, "OnePost", "enterPage");

		GlobalVariable.setActivity(this);

		// MIN_VALUE marks a missing extra, and in that case the activity finishes before any view
		// setup, so no task starts.
		userID = getIntent().getIntExtra(UserID, Integer.MIN_VALUE);
		type = getIntent().getIntExtra(TYPE, Type_NotifyReply);
		if (userID == Integer.MIN_VALUE) {
			Log.e(LogTag, "用户ID有误，请确认。");
			Toast.makeText(this, "用户ID有误，请确认", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		listView = (ListView) this.findViewById(R.id.listView);
		titleView = (TextView) this.findViewById(R.id.titleView);
		if (type == Type_NotifyReply) {
			titleView.setText("回复");
		}else {
			titleView.setText("@我的回复");
		}
		madapter = new NotifyReplyListAdapter(this.getLayoutInflater());
		listView.setAdapter(madapter);

		clickListener = new ClickListener();

		// The listener makes the overlay clickable so it takes taps while shown, and onClick has
		// no case for its id, so nothing else happens.
		findViewById(R.id.apiProgressBarView).setOnClickListener(clickListener);
		api = new APIHandler();
		api.apiExecute(API_LIST_REPLY);

	}

	public void back(View v) {
		// Cancelling makes AsyncTask skip onPostExecute, so no adapter update runs after the
		// activity finishes.
		if (api != null) {
			api.cancel(true);
		}
		this.finish();
	}

	private APIHandler api;

	public static final int API_LIST_REPLY = 1;
	public static final int API_MORE_REPLY = 2;
	public static final int API_FIND_USER = 3;

	private class APIHandler extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Holds the fetched page from doInBackground until onPostExecute copies it, and stays null
		 * when the call throws.
		 */
		private ArrayList<PostAndReply> tmp = null;
		/**
		 * Set by apiExecute before execution because onPreExecute gets no parameters and must
		 * still know which API runs.
		 */
		private int curAPI;

		@Override
		protected Integer doInBackground(Integer... params) {
			// MIN_VALUE matches no case in onPostExecute, so no list or UI state changes.
			if (params == null) {
				Log.e(LogTag, "api params are not right.");
				return Integer.MIN_VALUE;
			}

			int api = params[0];

			switch (api) {
			case API_LIST_REPLY:
			case API_MORE_REPLY:
				try {
					// The start index is one-based: with 20 replies loaded the request asks for
					// items from 21, 20 at a time, and thrown errors are only printed, leaving tmp
					// null.
					if(type == Type_NotifyReply)
					   tmp = NoticeApi.getUserNoticeReplys(UserAgent.getCurrentUser().getID(), replies.size() + 1, 20);
					else
					   tmp = NoticeApi.getUserNoticeReplyAtMes(UserAgent.getCurrentUser().getID(), replies.size() + 1, 20);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;

			case API_FIND_USER:
				try {
					// Cleared first so a failed lookup leaves null, which onPostExecute reports as
					// not found.
					findUser = null;
					findUser = SearchApi.findUserByUserName(findText);
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			}
			// The requested API code is returned so onPostExecute can choose its branch.
			return api;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case API_LIST_REPLY:
				hideProgressBar();
				// Reset before checking, so a failed call or a short page hides the load-more row:
				// 20 items keep it, 7 items remove it.
				hasMoreReply = false;
				if (tmp != null) {
					Log.e(LogTag, "replies:" + tmp.size());
					if (tmp.size() >= 20) {
						hasMoreReply = true;
					}
					replies.addAll(tmp);
					tmp.clear();
					tmp = null;
				}
				madapter.notifyDataSetChanged();
				break;

			case API_MORE_REPLY:
				// Cleared before the refresh so a redrawn load-more row shows the idle state.
				isLoadingMoreReply = false;
				hasMoreReply = false;
				if (tmp != null) {
					Log.e(LogTag, "replies:" + tmp.size());
					if (tmp.size() >= 20) {
						hasMoreReply = true;
					}
					replies.addAll(tmp);
					tmp.clear();
					tmp = null;
				}
				madapter.notifyDataSetChanged();
				break;

			case API_FIND_USER:
				hideProgressBar();

				if (findUser == null) {
					Toast.makeText(NotifyReplyActivity.this,
							"找不到 \"" + findText + "\"，也许TA已经改名字啦!", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(NotifyReplyActivity.this,
							IActivity.class);
					// The found user's ID opens the profile screen under the same "userID" key
					// used by the other click paths.
					intent.putExtra("userID", findUser.getID().intValue());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}

				break;
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground: list and find requests show the full
			// overlay, while a more-replies request only sets the flag that loadMore checks.
			switch (curAPI) {
			case API_LIST_REPLY:
			case API_FIND_USER:
				showProgressBar();
				break;
			case API_MORE_REPLY:
				isLoadingMoreReply = true;
				break;
			}
		}

		/**
		 * Callers must use this instead of execute so curAPI is set, and since an AsyncTask runs
		 * only once, every request builds a new APIHandler.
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
		findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
	}

	private class ClickListener implements View.OnClickListener,
			ToLoadMoreView.ToLoadingMore {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.hitUser:
				Log.e(LogTag, "hitUser index: " + view.getTag());
				// The tag is the row position written in getView and indexes straight into
				// replies.
				PostAndReply vo = replies.get((Integer) view.getTag());

				Intent intent = new Intent(NotifyReplyActivity.this,
						IActivity.class);
				intent.putExtra("userID", vo.getReply().getPublisher().getID());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

				break;
			case R.id.hitOnePost:
				Log.e(LogTag, "hitOnePost index: " + view.getTag());
				PostAndReply vo2 = replies.get((Integer) view.getTag());

				Intent intentPost = new Intent(NotifyReplyActivity.this,
						OnePostHomeActivity.class);
				intentPost.putExtra("postID", vo2.getPost().getID());
				startActivity(intentPost);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			}
		}

		@Override
		public void loadMore(View view) {
			// Ignoring calls while a more-replies task runs keeps the same page from being
			// appended twice.
			if (!isLoadingMoreReply) {
				api = new APIHandler();
				api.apiExecute(API_MORE_REPLY);
			}
		}
	}

	private final class NotifyReplyListAdapter extends BaseAdapter {

		private LayoutInflater minflater;
		private int color1;
		private int color2;
		public static final String rsstring = "@([^\\s:：，,.。@]+)";

		public NotifyReplyListAdapter(LayoutInflater inflater) {
			this.minflater = inflater;
			color1 = Color.parseColor("#19A3A7");
			color2 = Color.parseColor("#262626");
		}

		public int getCount() {
			int num = replies.size();
			if (hasMoreReply) {
				num++;
			}
			return num;
		}

		/**
		 * Returns null because getView reads replies directly by position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// This index is one past the last reply, which getCount reports only while
			// hasMoreReply is true, so it is always the load-more row.
			if (position == replies.size()) {
				// A recycled view is reused only if it is a load-more view, whose progress bar tag
				// holds its ToLoadMoreView.
				if (convertView != null
						&& convertView.findViewById(R.id.loadMoreProgressBar) != null) {
					ToLoadMoreView view = (ToLoadMoreView) convertView
							.findViewById(R.id.loadMoreProgressBar).getTag();
					view.initData(isLoadingMoreReply);
					return convertView;
				}

				ToLoadMoreView view = new ToLoadMoreView(minflater,
						clickListener, isLoadingMoreReply, 0);
				return view.getView();
			}

			// Recycled views may be load-more rows, so the view is inflated again when hitUser is
			// absent, and listeners are attached only at inflation.
			if (convertView == null
					|| convertView.findViewById(R.id.hitUser) == null) {
				convertView = minflater.inflate(
						R.layout.notify_reply_view_item, null);
				convertView.findViewById(R.id.hitUser).setOnClickListener(
						clickListener);
				convertView.findViewById(R.id.hitOnePost).setOnClickListener(
						clickListener);
			}

			// Tags are rewritten on every bind because a recycled row now shows a different
			// position.
			convertView.findViewById(R.id.hitUser).setTag(position);
			convertView.findViewById(R.id.hitOnePost).setTag(position);

			PostAndReply vo = replies.get(position);

			SmartImageView userPhoto = (SmartImageView) convertView
					.findViewById(R.id.userPhoto);
			userPhoto.setImageUrl(vo.getReply().getPublisher().getPhotoURL(),
					R.drawable.to_follower_friend_photo_default);

			TextView replyUserName = (TextView) convertView
					.findViewById(R.id.replyUserName);
			replyUserName.setMovementMethod(LinkMovementMethod.getInstance());
			SpannableStringBuilder span1 = new SpannableStringBuilder();
			span1.append(vo.getReply().getPublisher().getUserName());
			
			int nameLenght = vo.getReply().getPublisher().getUserName().length();
			// The clickable span carries the publisher's ID for TEXT_CLICK_USER_ID, and the
			// movement method set above is what delivers its clicks.
			span1.setSpan(new TextClickSpan(TEXT_CLICK_USER_ID, vo.getReply().getPublisher().getID()), 0, nameLenght,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span1.setSpan(new ForegroundColorSpan(Color.parseColor("#573F33")),0, nameLenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyUserName.setText(span1);

			TextView replyText = (TextView) convertView
					.findViewById(R.id.replyText);
			String rt = vo.getReply().getContent();
			if (rt != null && rt.length() != 0) {
				replyText.setVisibility(View.VISIBLE);

				Pattern pattern = Pattern.compile(rsstring);
				Matcher matcher = pattern.matcher(rt);

				SpannableStringBuilder span = new SpannableStringBuilder();
				span.append(rt);
				// The base color covers the whole text first, then each mention is colored over
				// it.
				span.setSpan(new ForegroundColorSpan(color2), 0, rt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				while (matcher.find()) {
					// Subtracting one pulls the "@" into the span: in "hi @Tom" group 1 starts at
					// 4, so 3 to 7 is colored.
					int start = matcher.start(1) - 1;
					int end = matcher.end(1);
					span.setSpan(new ForegroundColorSpan(color1), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				replyText.setText(span);
			} else {
				replyText.setVisibility(View.GONE);
			}

			TextView timeText = (TextView) convertView
					.findViewById(R.id.timeText);
			timeText.setText(vo.getReply().getPublished().toString());

			TextView postText = (TextView) convertView
					.findViewById(R.id.postText);
			String content = vo.getPost().getContent();
			int contentLength = 0;
			int userNameLength = vo.getPost().getPublisher().getUserName()
					.length();
			int thingLength = vo.getPost().getThing().getThingName().length();
			String type = "";
			int typeColor = 0;
			String spStr = "  ";
			int sp = spStr.length();

			// Each label covers two ranges of post type codes
			if (vo.getPost().getType() >= 1200
					&& (vo.getPost().getType() < 3100 || vo.getPost().getType() >= 3200)) {
				// The nested checks peel off ranges: below 1200 or 3100–3199 is "我有啦", 1200–1299
				// or 3200–3299 is "我想要", 1300–2199 or 4100–4199 is "喜欢", 2200–2299 or 4200–4299 is
				// "不喜欢", and any other code keeps an empty label and color 0.
				if (vo.getPost().getType() >= 1300
						&& (vo.getPost().getType() < 3200 || vo.getPost().getType() >= 3300)) {
					if (vo.getPost().getType() >= 2200
							&& (vo.getPost().getType() < 4100 || vo.getPost().getType() >= 4200)) {
						if (vo.getPost().getType() < 2300
								|| (vo.getPost().getType() >= 4200 && vo.getPost().getType() < 4300)) {
							type = "不喜欢";
							typeColor = Color.rgb(228, 195, 124);
						}
					} else {
						type = "喜欢";
						typeColor = Color.rgb(250, 142, 142);
					}
				} else {
					type = "我想要";
					typeColor = Color.rgb(255, 209, 90);
				}
			} else {
				type = "我有啦";
				typeColor = Color.rgb(250, 124, 85);
			}

			int typeLength = type.length();
			SpannableStringBuilder span = new SpannableStringBuilder();
			// The text is built as name, two spaces, label, two spaces, thing name, then an
			// optional newline and content, then a newline. The span offsets below come from these
			// lengths: with a 3-character name, a 2-character label and a 4-character thing name,
			// the name is 0–3, the label 5–7, the thing name 9–13, and the content starts at 14.
			span.append(vo.getPost().getPublisher().getUserName()).append(spStr)
					.append(type).append(spStr)
					.append(vo.getPost().getThing().getThingName());

			if (content != null && content.length() > 0) {
				span.append("\n");
				span.append(content);
				contentLength = content.length();
			}
			span.append("\n");

			span.setSpan(new ForegroundColorSpan(color1), 0, userNameLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(typeColor), sp + userNameLength,sp + userNameLength + typeLength,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(color1), sp * 2 + userNameLength+ typeLength, sp * 2 + userNameLength + typeLength+ thingLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (contentLength > 0) {
				span.setSpan(new ForegroundColorSpan(color2), sp * 2 + 1+ userNameLength + typeLength + thingLength, sp* 2 + 1 + userNameLength + typeLength + thingLength+ contentLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The matcher runs on the content alone, so each match is shifted by contentStart
				// to land in the combined text.
				Pattern pattern = Pattern.compile(rsstring);
				Matcher matcher = pattern.matcher(content);
				int contentStart = sp * 2 + 1 + userNameLength + typeLength+ thingLength;
				while (matcher.find()) {
					int start = matcher.start(1) - 1 + contentStart;
					int end = matcher.end(1) + contentStart;
					span.setSpan(new ForegroundColorSpan(color1), start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			postText.setText(span);

			return convertView;
		}
	}

	/**
	 * Set by TextClickSpan before a find task starts; findUser is written in doInBackground and
	 * read in onPostExecute.
	 */
	private String findText;
	private TinyUser findUser;

	public class TextClickSpan extends ClickableSpan {
		private int type;
		private Object obj;

		public TextClickSpan(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			super.updateDrawState(tp);
			// Applies a fixed link color and removes the default link underline.
			tp.setColor(Color.parseColor("#0db0b6"));
			tp.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			switch (type) {
			case TEXT_CLICK_USER_ID:
				Intent intent = new Intent(NotifyReplyActivity.this,IActivity.class);
				intent.putExtra("userID", ((Integer) obj).intValue());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			case TEXT_CLICK_THING_ID:
				intent = new Intent(NotifyReplyActivity.this, Thing2Activity.class);
				intent.putExtra("thingID",((Integer) obj).intValue());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;
			case TEXT_CLICK_USER_NAME:
				Log.e(LogTag, "hit user name: " + (String) obj);
				String name = (String) obj;

				findText = null;
				boolean findInPost = false;
				// Names are resolved from loaded items first, checking each item's post publisher
				// before its reply publisher, and the first match wins. The network lookup runs
				// only when nothing matches.
				for (PostAndReply vo : replies) {
					if (vo.getPost().getPublisher().getUserName().equals(name)) {
						Intent intent2 = new Intent(
								NotifyReplyActivity.this, IActivity.class);
						intent2.putExtra("userID", vo.getPost()
								.getPublisher().getID().intValue());
						startActivity(intent2);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
						findInPost = true;
						break;
					} else if (vo.getReply().getPublisher().getUserName().equals(name)) {
						Intent intent2 = new Intent(
								NotifyReplyActivity.this, IActivity.class);
						intent2.putExtra("userID", vo.getReply().getPublisher().getID().intValue());
						startActivity(intent2);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
						findInPost = true;
						break;
					}
				}

				if (findInPost) {
					return;
				}

				findText = name;
				api = new APIHandler();
				api.apiExecute(API_FIND_USER);
				break;
			}
		}
	}
}
