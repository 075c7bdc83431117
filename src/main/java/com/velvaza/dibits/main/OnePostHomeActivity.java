/*
 * Shows one post with its publisher header, a reply list and a reply editor, and lets the user
 * reply, mention users, open profiles, things, tags and events, mark the post as wanted, view its
 * photo full screen or delete it. Each network step creates a new APIHandler with an API_* code:
 * api() fetches data into fields such as post, repliesTMP, replyResult or findUser, and apiSuccess
 * or apiFail then update the screen from those fields. ReplyListAdapter draws row 0 as an ItemPost
 * built from post, then one row per entry of replies and an optional load-more row. One
 * ClickListener serves every clickable view: it dispatches on the view id and reads user ids,
 * reply indexes or entities from view tags. Pausing clears the post photos through hideAll, and a
 * later resume reloads them through showAll.
 */
package com.velvaza.dibits.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.data.WoulaAPI4TunnelData;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits.main.post.PostAtUserActivity;
import com.velvaza.dibits.main.post.PostBugItem;
import com.velvaza.dibits.thing2.AddBuyLinkView;
import com.velvaza.dibits.thing2.BuyLinkActivity;
import com.velvaza.dibits.thing2.DensityUtil;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.PostReply;
import com.velvaza.dibits2.client.entity.post.PostWithDetailUser;
import com.velvaza.dibits2.client.entity.post.PublishPost;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.post.reply.ReplyResult;
import com.velvaza.dibits2.client.entity.tag.Tag;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnePostHomeActivity extends WoulaActivity {

	public final static String LogTag = "woula.onepost";
	/**
	 * Kinds stored in a TextClickSpan, which decide what a tap on linked text opens: a profile by
	 * numeric id, a user search by name, or a thing page by id.
	 */
	public static final int TEXT_CLICK_USER_ID = 1;
	public static final int TEXT_CLICK_USER_NAME = 2;
	public static final int TEXT_CLICK_THING_ID = 3;

	/**
	 * Request codes that callers pass to WoulaAPI.api with a new APIHandler; api, apiSuccess and
	 * apiFail switch on the same codes to pick the request and the screen update.
	 */
	public final static int API_POST_HOME = 1;
	public final static int API_REPLY_MORE = 2;
	public final static int API_REPLY_SEND = 3;
	public final static int API_FIND_USER = 4;
	public final static int API_THING_RE_WANT = 5;
	public final static int API_THING_DEL_WANT = 6;
	public final static int API_DEL_POST = 7;
	
	/**
	 * Request code for the mention picker started from atView; onActivityResult matches on it and
	 * does not compare it with the API_* codes.
	 */
	public final static int POST_AT = 6;

	public final static String POST_ID = "postID";
	/**
	 * Set from the POST_ID extra in onCreate; -1 means the extra was missing, and in that case the
	 * activity finishes before any request is made.
	 */
	private int postID;

	private ClickListener clickListener;
	private View view;
	private View replyEditView;
	private View replyView;
	private ListView postList;
	private ReplyListAdapter madapter;
	private EditText replyTextView;
	private TextView replyUserName;
	private SmartImageView userPhoto;
	private TextView userName;
	private TextView userGender;
	private TextView userLocation;
	private TextView postFansCount;
	private TextView postFollowCount;
	private ToLikeHateView toLikeHateView;

	/**
	 * Set after a reply is sent, so that the reload which follows scrolls the list to its end
	 * once; apiSuccess clears it again.
	 */
	private boolean isReplySuccess = false;
	/**
	 * True only when the last page of replies came back full (maxResult entries); it adds the
	 * load-more row to the adapter count.
	 */
	private boolean hasMoreReplys = false;
	private boolean isLoadingMore = false;

	private PostWithDetailUser post = null;
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	/**
	 * Staging list that api() fills in the background step; apiSuccess copies it into replies and
	 * empties it, so the list the adapter reads is replaced only in apiSuccess.
	 */
	private ArrayList<Reply> repliesTMP = new ArrayList<Reply>();

	private WoulaAPI api;

	/**
	 * Null when replying to the post itself, or the user id of the reply being answered; it is
	 * sent together with replyToContent, the prefix naming that user.
	 */
	private Integer replyToUID;
	private String content;
	private String replyToContent = "";
	private String findText;
	private TinyUser findUser;
	private ReplyResult replyResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.one_post_view);
			// Full-screen and no-title are applied around setContentView; requestWindowFeature has
			// to be called before the content is set, or Android throws.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			MobclickAgent.onEvent(this, "NotifyReply", "enterPage");
			GlobalVariable.setActivity(this);

			Intent intent = getIntent();
			// The default of -1 is the marker for "no post id given", checked just below.
			postID = intent.getIntExtra(OnePostHomeActivity.POST_ID, -1);

			if (postID == -1) {
				Log.e(LogTag, "post ID有误，请确认。");
				Toast.makeText(this, "发生错误，请重试，抱歉！", Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				Log.e(LogTag, "postID: " + postID);
				clickListener = new ClickListener();
				view = findViewById(R.id.onePostView);
				// The message button starts hidden; apiSuccess for API_POST_HOME shows it only
				// when the post belongs to someone other than the current user.
				findViewById(R.id.message).setVisibility(View.GONE);
				findViewById(R.id.message).setOnClickListener(clickListener);

				findViewById(R.id.hitUser).setOnClickListener(clickListener);

				findViewById(R.id.toReplyPost).setOnClickListener(
						clickListener);
				findViewById(R.id.replyView).setOnClickListener(clickListener);
				findViewById(R.id.replyCancel)
						.setOnClickListener(clickListener);
				findViewById(R.id.replySend).setOnClickListener(clickListener);

				findViewById(R.id.atView).setOnClickListener(clickListener);

				replyEditView = findViewById(R.id.replyEditView);
				replyView = findViewById(R.id.replyView);

				postList = (ListView) findViewById(R.id.postList);
				madapter = new ReplyListAdapter(getLayoutInflater());
				postList.setAdapter(madapter);

				replyTextView = (EditText) findViewById(R.id.replyTextView);

				userPhoto = (SmartImageView) findViewById(R.id.userPhoto);
				userName = (TextView) findViewById(R.id.userName);
				userGender = (TextView) findViewById(R.id.userGender);
				userLocation = (TextView) findViewById(R.id.userLocation);
				postFansCount = (TextView) findViewById(R.id.postFansCount);
				postFollowCount = (TextView) findViewById(R.id.postFollowCount);

				replyUserName = (TextView) findViewById(R.id.replyUserName);

				// Header fields are blanked until the first API_POST_HOME result arrives and fills
				// them in apiSuccess.
				userName.setText("");
				userGender.setText("");
				userLocation.setText("");
				postFansCount.setText("");
				postFollowCount.setText("");

				// First load of the post and its first page of replies; the result lands in
				// APIHandler.apiSuccess.
				api = WoulaAPI.api(new APIHandler(), this, API_POST_HOME,
						apiProgressBar);
				// Requests the coupon-link tunnel data; handler receives its
				// ID_WOULAAPI_4_TUNNELDATA message and passes the text to handler4CouponLink.
				WoulaAPI4TunnelData.api(handler, WoulaAPI4TunnelData.DATATYPE_COUPONLINK);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the want button of every ItemPost row that is currently attached to the list. Rows
	 * scrolled out of view are not ListView children and are skipped, but they are rebuilt from
	 * post when they return.
	 */
	private void wantAPIDoing(boolean isDoingAPI) {
		try {
			View view;
			Class<ItemPost> c;
			int cc = postList.getChildCount();
			for (int i = 0; i < cc; i++) {
				c = ItemPost.class;
				view = postList.getChildAt(i);
				if (c.isInstance(view)) {
					((ItemPost) view).setApiWanting(isDoingAPI);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels any pending request and drops the reply list and post before finishing, so a late
	 * result finds no data to draw.
	 */
	public void back(View view) {
		try {
			if (api != null) {
				api.cancel(true);
				api = null;
			}
			if (replies != null) {
				replies.clear();
				replies = null;
			}
			post = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Shared progress indicator passed to most requests; the want and load-more requests pass null
	 * and show their own progress in the row instead.
	 */
	private WoulaAPI.APIProgressBar apiProgressBar = new WoulaAPI.APIProgressBar() {

		@Override
		public void showProgressBar() {
			findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
		}

		@Override
		public void hideProgressBar() {
			findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
		}
	};

	/**
	 * After a successful like or hate action, the post is fetched again with API_POST_HOME so the
	 * header and rows reflect the change.
	 */
	private Handler handlerForLikeHate = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ToLikeHateView.TO_LIKE_HATE_SUCCESS:
				api = WoulaAPI.api(new APIHandler(), OnePostHomeActivity.this,
						API_POST_HOME, apiProgressBar);
				break;
			}
		}
	};

	/**
	 * Newlines become spaces before sending, so "a\nb" is sent as "a b". Only a zero-length text
	 * is rejected with a toast; text made only of spaces is sent. The text is kept in content for
	 * api(), which combines it with replyToContent.
	 */
	private void replySend() {
		content = null;
		content = replyTextView.getText().toString();
		content = content.replaceAll("\n", " ");
		if (content.length() == 0) {
			content = null;
			Toast.makeText(this, "回复内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			api = WoulaAPI.api(new APIHandler(), this, OnePostHomeActivity.API_REPLY_SEND,
					apiProgressBar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case POST_AT:
			if (resultCode == RESULT_OK) {
				try {
					String atUser = data.getStringExtra("AtUser");
					// Appends "@name " to the current reply text and moves the cursor to the end;
					// for example "hi " plus picked user amy becomes "hi @amy ".
					if (atUser != null && atUser.length() > 0) {
						atUser = "@" + atUser;
						replyTextView.setText(replyTextView.getText()
								.toString() + atUser + " ");
						replyTextView.setSelection(replyTextView.getText()
								.length());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * Makes the editor visible first so the slide-in animation can play; focus and the soft
	 * keyboard are requested only when the animation ends.
	 */
	private void showReply() {
		replyView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.one_post_reply_in);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				replyTextView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		replyEditView.startAnimation(animation);
	}

	/**
	 * Drops focus and hides the keyboard first, and sets the editor GONE only when the slide-out
	 * animation ends, so the animation stays visible while it runs.
	 */
	private void hideReply() {
		replyTextView.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(replyTextView.getWindowToken(), 0);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.one_post_reply_out);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				replyView.setVisibility(View.GONE);
			}
		});
		replyEditView.startAnimation(animation);
	}

	/**
	 * Set when the big-photo popup opens and cleared in its dismiss listener; the back key and the
	 * bigPhoto click use it to decide whether to close the popup.
	 */
	private boolean isShowingPopupWindowing = false;
	private PopupWindow popupWindow = null;

	/**
	 * True only if the flag is set and the popup still exists and is on screen.
	 */
	public boolean isShowingPopupWindowing() {
		return isShowingPopupWindowing && popupWindow != null
				&& popupWindow.isShowing();
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Reuses the drawable already loaded in the tapped photo, so nothing is downloaded again, and
	 * shows it in a popup as large as the display with a 450 ms fade-in.
	 */
	private void showBigPhotoView(ImageView imageView) {
		try {
			Drawable drawable = imageView.getDrawable();

			View bigPhotoView = getLayoutInflater().inflate(
					R.layout.post_bug_view_big_photo, null);
			ImageView bigPhoto = (ImageView) bigPhotoView
					.findViewById(R.id.bigPhoto);
			bigPhoto.setImageDrawable(drawable);
			bigPhoto.setOnClickListener(clickListener);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
			alphaAnimation.setDuration(450);
			alphaAnimation.setInterpolator(new DecelerateInterpolator());
			bigPhoto.startAnimation(alphaAnimation);

			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = getWindowManager().getDefaultDisplay().getHeight();

			// Closes any earlier popup before a new one is created, so at most one big photo is
			// open at a time.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}

			isShowingPopupWindowing = true;

			popupWindow = new PopupWindow(bigPhotoView, w, h);
			// A background drawable together with outside-touchable and focusable lets a touch
			// outside or the back key close the popup through the platform.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();

			popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);

			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					Log.e(LogTag, "onDismiss: ");
					popupWindow = null;
					isShowingPopupWindowing = false;
				}
			});

			// Consumes every key event that reaches the big-photo view and only logs the code.
			bigPhotoView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Log.e(LogTag, "keyCode: " + keyCode);
					return true;
				}
			});

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initToLikeHateView(Short type) {
		try {
			if (toLikeHateView == null) {
				try {
					toLikeHateView = new ToLikeHateView(this,
							handlerForLikeHate, apiProgressBar, type);
					LinearLayout thingToLikeHate = (LinearLayout) findViewById(R.id.thingToLikeHate);
					thingToLikeHate.addView(toLikeHateView.getView(),
							new android.widget.LinearLayout.LayoutParams(-1, -1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String content = "";
			if (post.getContent() != null) {
				content = post.getContent();
			}
			toLikeHateView.initData(type, post.getDibitsID(), post.getThing()
					.getThingName(),
					"//@" + post.getPublisher().getUserName() + " " + content);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in a fixed order: the open reply editor, then the like/hate view, then
		// the big-photo popup. Only when none of them is open does the key go to the default
		// handling, which finishes the activity.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (replyView != null && replyView.getVisibility() == View.VISIBLE) {
					hideReply();
					flag = true;
				} else if (toLikeHateView != null && toLikeHateView.isShow()) {
					toLikeHateView.toBack();
					flag = true;
				} else if (isShowingPopupWindowing) {
					dismiss();
					flag = true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return flag ? flag : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the reload on the first resume, which follows onCreate; on later resumes it
		// reloads the photos that onPause cleared through hideAll.
		if (!isFirstResume) {
			handler.sendEmptyMessage(ALL_SHOW);
		}
		isFirstResume = false;
		WoulaAPI4TunnelData.api(handler, WoulaAPI4TunnelData.DATATYPE_COUPONLINK);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the post photos while the activity is not visible; onResume posts ALL_SHOW to
		// load them again.
		handler.sendEmptyMessage(ALL_HIDE);
	}

	@Override
	protected void onDestroy() {
		// Releases the tunnel-data request when the activity is destroyed.
		WoulaAPI4TunnelData.apiNull();
		super.onDestroy();
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALL_HIDE:
				OnePostHomeActivity.this.hideAll();
				break;
			case ALL_SHOW:
				OnePostHomeActivity.this.showAll();
				break;
			case WoulaAPI4TunnelData.ID_WOULAAPI_4_TUNNELDATA:
				WoulaAPI4TunnelData.handler4CouponLink(OnePostHomeActivity.this,
						(String) msg.obj, findViewById(R.id.onePostView));
				break;
			default:
				break;
			}
		}
	};

	private boolean isFirstResume = true;

	/**
	 * Calls showAll on each visible ItemPost row, which reloads its photo from the post URL.
	 */
	public void showAll() {
		Log.e("woula", "-------- onePost showAll 1 gc --------");
		System.gc();
		try {
			View view;
			Class<ItemPost> c;
			int cc = postList.getChildCount();
			for (int i = 0; i < cc; i++) {
				c = ItemPost.class;
				view = postList.getChildAt(i);
				if (c.isInstance(view)) {
					((ItemPost) view).showAll();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- onePost showAll 2 gc --------");
		System.gc();
	}

	/**
	 * Calls hideAll on each visible ItemPost row, setting its photo bitmap to null.
	 */
	public void hideAll() {
		Log.e("woula", "-------- onePost hideAll 1 gc --------");
		try {
			View view;
			Class<ItemPost> c;
			int cc = postList.getChildCount();
			for (int i = 0; i < cc; i++) {
				c = ItemPost.class;
				view = postList.getChildAt(i);
				if (c.isInstance(view)) {
					((ItemPost) view).hideAll();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.e("woula", "-------- onePost hideAll 2 gc --------");
		System.gc();
	}

	/**
	 * List row 0: the post itself, with tags, linked publisher/type/thing text, photo, event,
	 * time, location, buy-link count and the want button. The adapter reuses the same instance
	 * when the list hands it back and calls initData again.
	 */
	private class ItemPost extends LinearLayout {
		/**
		 * One builder and two spans are reused across initData calls; clear() empties the builder
		 * before each rebuild.
		 */
		private SpannableStringBuilder span = new SpannableStringBuilder();
		private TextClickSpan uid = new TextClickSpan();
		private TextClickSpan tid = new TextClickSpan();

		private LinearLayout postTags;
		private TextView postText;
		private View button_delete_onepost;
		private View postPhotoBg;
		private SmartImageView postPhoto;
		private TextView eventName;
		private TextView thingName;
		private TextView timeText;
		private TextView locationText;
		private View locationIcon;

		private View view;

		public ItemPost() {
			super(OnePostHomeActivity.this);
			this.view = OnePostHomeActivity.this.getLayoutInflater().inflate(
					R.layout.one_post_view_photo_item, null);
			this.addView(this.view,
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			this.postTags = (LinearLayout) this.view
					.findViewById(R.id.postTags);
			this.postText = (TextView) this.view.findViewById(R.id.postText);
			this.postText.setMovementMethod(LinkMovementMethod.getInstance());
			this.button_delete_onepost = this.view
					.findViewById(R.id.button_delete_onepost);
			this.postPhotoBg = this.view.findViewById(R.id.postPhotoBg);
			this.postPhoto = (SmartImageView) this.view
					.findViewById(R.id.postPhoto);
			this.eventName = (TextView) this.view.findViewById(R.id.eventName);
			this.thingName = (TextView) this.view.findViewById(R.id.thingName);
			this.timeText = (TextView) this.view.findViewById(R.id.timeText);
			this.locationText = (TextView) this.view
					.findViewById(R.id.locationText);
			this.locationIcon = this.view.findViewById(R.id.locationIcon);

			this.postPhoto.setShowAnimation(true);
			this.postPhoto.setOnClickListener(clickListener);
			this.button_delete_onepost.setOnClickListener(clickListener);
			this.eventName.setOnClickListener(clickListener);
			this.thingName.setOnClickListener(clickListener);

			// These lookups run on the row itself, which finds ids inside the inflated layout
			// added above.
			thing2_button_add = findViewById(R.id.thing2_button_add);
			thing2_button_add.setOnClickListener(clickListener);

			thing2_button_link = ((TextView) findViewById(R.id.thing2_button_link));
			thing2_button_link.setOnClickListener(clickListener);
			thing2_button_link.setShadowLayer((float) 1.0, 1, 1, Color.WHITE);

			thing2_button_want = ((TextView) findViewById(R.id.thing2_button_want));
			thing2_button_want.setOnClickListener(clickListener);
			thing2_button_want.setShadowLayer((float) 3.0, 1, 3, Color.WHITE);

			wantApiProgressBar = (ProgressBar) findViewById(R.id.wantApiProgressBar);
			wantApiProgressBar.setVisibility(View.GONE);
		}

		/**
		 * Does nothing while post is null. Tags are rebuilt only when present; otherwise old tag
		 * views are removed so a reused row shows none.
		 */
		public void initData() {
			try {
				if (post != null) {
					if (post.getTags() == null || post.getTags().size() == 0) {
						this.postTags.removeAllViews();
					} else {
						ThingActivity.ThingTagView.initForPost(
								OnePostHomeActivity.this, this.postTags,
								post.getTags(), clickListener);
					}
					try {
						// The delete button appears only when the publisher id equals the current
						// user id; any exception here, such as a missing current user, leaves it
						// hidden.
						if (post.getPublisher().getID() == UserAgent
								.getCurrentUser().getID()) {
							this.button_delete_onepost.setVisibility(View.VISIBLE);
						} else {
							this.button_delete_onepost.setVisibility(View.GONE);
						}
					} catch (Throwable e) {
						this.button_delete_onepost.setVisibility(View.GONE);
						e.printStackTrace();
					}
					setPostUserTypeThingText(post);
					setPostFor6TypePhotoView(post, true);
					setLink(post);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * While a want request runs, the button is disabled and the row spinner shown. Afterwards
		 * the count is redrawn, clamped at zero so -1 shows "0", and the selected or normal style
		 * is chosen from getIsReWanted.
		 */
		public void setApiWanting(boolean isDoingAPI) {
			try {
				if (isDoingAPI) {
					this.thing2_button_want.setEnabled(false);
					this.wantApiProgressBar.setVisibility(View.VISIBLE);
				} else {
					this.thing2_button_want.setEnabled(true);
					this.wantApiProgressBar.setVisibility(View.GONE);

					int want = 0;
					if (post.getReWantCount() != null) {
						want = post.getReWantCount();
						if (want < 0) {
							want = 0;
						}
					}
					this.thing2_button_want.setText(want + "");
					if (post.getIsReWanted()) {
						this.thing2_button_want
								.setBackgroundResource(R.drawable.thing2_button_want_selected);
						this.thing2_button_want.setTextColor(Color.WHITE);
					} else {
						this.thing2_button_want
								.setBackgroundResource(R.drawable.thing2_button_want);
						this.thing2_button_want.setTextColor(getResources()
								.getColorStateList(
										R.drawable.thing2_button_want_color));
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		private TextView thing2_button_link;
		private TextView thing2_button_want;
		private ProgressBar wantApiProgressBar;
		private View thing2_button_add;

		private void setLink(PostWithDetailUser vo) {
			// The link label shows the number of buy links followed by a fixed suffix; with no
			// links the link button is hidden.
			if (vo.getBuyLinks() != null && vo.getBuyLinks().size() > 0) {
				this.thing2_button_link.setText(vo.getBuyLinks().size()
						+ "个购买连接");
			} else {
				this.thing2_button_link.setVisibility(View.GONE);
			}
			int want = 0;
			if (vo.getReWantCount() != null) {
				want = vo.getReWantCount();
				if (want < 0) {
					want = 0;
				}
			}
			this.thing2_button_want.setText("" + want);
			// Only the selected style is applied here; the normal style comes from the layout or
			// from setApiWanting.
			if (vo.getIsReWanted()) {
				this.thing2_button_want
						.setBackgroundResource(R.drawable.thing2_button_want_selected);
				this.thing2_button_want.setTextColor(Color.WHITE);
			}
		}

		/**
		 * Builds "name␣␣type␣␣thing", plus "\n" and the content when there is any, then places
		 * click and colour spans by offset. Each offset adds PostBugItem.sp for each two-space
		 * separator, so spans line up only when sp equals that separator length. With sp 2, name
		 * "amy" (3), type length 3 and thing "cup", the thing span covers 10 to 13 and the content
		 * starts at 14.
		 */
		private void setPostUserTypeThingText(PostWithDetailUser post) {
			try {
				String content = post.getContent();
				int contentLength = 0;
				int userNameLength = post.getPublisher().getUserName()
						.length();
				int thingLength = post.getThing().getThingName().length();
				String type = post.getTypeString();
				if (type == null) {
					// A null type becomes one space, so typeLength is 1 and the offsets after it
					// stay consistent with the appended text.
					type = " ";
				}
				int typeColor = post.getTypeCorlor();
				int typeLength = type.length();

				span.clear();
				span.append(post.getPublisher().getUserName()).append("  ")
						.append(type).append("  ")
						.append(post.getThing().getThingName());
				if (content != null && content.length() > 0) {
					span.append("\n");
					span.append(content);
					contentLength = content.length();
				}

				uid.setTextClickSpan(TEXT_CLICK_USER_ID, post.getPublisher()
						.getID());
				tid.setTextClickSpan(TEXT_CLICK_THING_ID, post.getThing()
						.getID());

				span.setSpan(uid, 0, userNameLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(tid, PostBugItem.sp * 2 + userNameLength
						+ typeLength, PostBugItem.sp * 2 + userNameLength
						+ typeLength + thingLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				span.setSpan(
						new ForegroundColorSpan(PostBugItem.color_for_username),
						0, userNameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(typeColor),
						PostBugItem.sp + userNameLength, PostBugItem.sp
								+ userNameLength + typeLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(PostBugItem.color1),
						PostBugItem.sp * 2 + userNameLength + typeLength,
						PostBugItem.sp * 2 + userNameLength + typeLength
								+ thingLength,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (contentLength > 0) {
					span.setSpan(new ForegroundColorSpan(PostBugItem.color2),
							PostBugItem.sp * 2 + 1 + userNameLength
									+ typeLength + thingLength,
							PostBugItem.sp * 2 + 1 + userNameLength
									+ typeLength + thingLength + contentLength,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// Every mention found in the content gets a clickable name span and a colour.
					// Matcher positions are relative to the content, so contentStart is added;
					// start(1) - 1 also takes in the character before group 1.
					Matcher matcher = PostBugItem.pattern.matcher(content);
					int contentStart = PostBugItem.sp * 2 + 1 + userNameLength
							+ typeLength + thingLength;
					while (matcher.find()) {
						TextClickSpan uname = new TextClickSpan();
						uname.setTextClickSpan(TEXT_CLICK_USER_NAME,
								matcher.group(1));
						int start = matcher.start(1) - 1 + contentStart;
						int end = matcher.end(1) + contentStart;
						span.setSpan(uname, start, end,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						span.setSpan(new ForegroundColorSpan(PostBugItem.color1),
								start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				this.postText.setText(span);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * A heightForShow below 1 means no usable photo size was computed, and the whole photo
		 * block is hidden. Otherwise the photo is resized to that height, and the image is loaded
		 * when isStop is true or cleared when it is false; initData always passes true.
		 */
		private void setPostFor6TypePhotoView(PostWithDetailUser post,
				boolean isStop) {
			try {
				this.eventName.setVisibility(View.GONE);
				if (post.getHeightForShow() < 1) {
					this.postPhotoBg.setVisibility(View.GONE);
					this.postPhoto.setVisibility(View.GONE);
					this.thingName.setVisibility(View.GONE);
					this.timeText.setVisibility(View.GONE);
					this.locationText.setVisibility(View.GONE);
					this.locationIcon.setVisibility(View.GONE);
				} else {
					this.postPhotoBg.setVisibility(View.VISIBLE);
					this.postPhoto.setVisibility(View.VISIBLE);
					this.thingName.setVisibility(View.VISIBLE);
					this.timeText.setVisibility(View.VISIBLE);
					try {
						TinyEvent event = post.getEvent();
						if (event != null) {
							this.eventName.setVisibility(View.VISIBLE);
							this.eventName.setTag(event);
							// The event text is the whole phrase in one colour, then the middle
							// part recoloured. For event "Run" the text is 10 characters long and
							// the second colour covers 3 to 8, which is "#Run#".
							SpannableStringBuilder span = new SpannableStringBuilder();
							span.append("参与了").append("#").append(event.getEventName())
									.append("#").append("活动");
							span.setSpan(new ForegroundColorSpan(Color.parseColor("#FBDF96")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							span.setSpan(new ForegroundColorSpan(Color.parseColor("#F16451")), "参与了".length() , span.length()-"活动".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							this.eventName.setText(span);
						} else {
							this.eventName.setVisibility(View.GONE);
						}
					} catch (Throwable e) {
					}
					if (post.getLocation() == null) {
						this.locationText.setVisibility(View.GONE);
						this.locationIcon.setVisibility(View.GONE);
					} else {
						this.locationText.setVisibility(View.VISIBLE);
						this.locationIcon.setVisibility(View.VISIBLE);
						this.locationText.setText(post.getLocation());
					}
					int height = post.getHeightForShow();
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.postPhoto
							.getLayoutParams();
					params.height = height;
					this.postPhoto.setLayoutParams(params);
					this.thingName.setText(post.getThing().getThingName());
					// The thing id is stored as the tag, and the thingName click handler reads it
					// back as an Integer.
					this.thingName.setTag(post.getThing().getID());
					this.timeText.setText(post.getPublished().toLocaleString());
					if (isStop) {
						showAll();
					} else {
						this.postPhoto
								.setImageBitmap(null);
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		public void showAll() {
			try {
				this.postPhoto.setImageUrl(post.getPhotoURL(),
						R.drawable.one_post_user_cover_default);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		public void hideAll() {
			try {
				this.postPhoto
						.setImageBitmap(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Header row for up to ten reply users, each cell a square of columnWidth. The padding of 12
	 * on each side explains the 24 subtracted: a 720-pixel display gives (720 - 24) / 10 = 69.
	 */
	private class Reply10UserView extends LinearLayout {

		private int count = 0;

		private int windowWidth = OnePostHomeActivity.this.getWindowManager()
				.getDefaultDisplay().getWidth();
		private int columnWidth = (windowWidth - 24) / 10;
		private LinearLayout layout;

		public Reply10UserView() {
			super(OnePostHomeActivity.this);
			this.setOrientation(HORIZONTAL);
			this.setPadding(12, 12, 12, 12);
			layout = this;
		}

		/**
		 * Cells are found again by ids 1 to 10 and reused; missing ones are created. count holds
		 * how many were visible last time, so when 7 users follow 10, cells 8 to 10 are hidden.
		 * Null users means no cells.
		 */
		public void initData(ArrayList<PostReply> users) {
			int size = 0;
			if (users != null) {
				size = users.size();
				if (size > 10) {
					size = 10;
				}
			}
			for (int i = 0; i < size; i++) {
				Item item = (Item) layout.findViewById(i + 1);
				if (item != null) {
					item.setVisibility(View.VISIBLE);
				} else {
					item = new Item(OnePostHomeActivity.this);
					item.setId(i + 1);
					addView(item, new LinearLayout.LayoutParams(columnWidth,
							columnWidth));
				}
				item.initData(users.get(i));
			}
			for (int i = size; i < count; i++) {
				Item item = (Item) layout.findViewById(i + 1);
				if (item != null) {
					item.setVisibility(View.GONE);
				}
			}
			count = size;
		}
	}

	/**
	 * Four FrameLayout layers: a placeholder background, the user photo, a cover button with id
	 * hitUser, and an 18x21 type icon in the bottom-right corner. The first three share the same
	 * params with 5-pixel right and bottom margins.
	 */
	private class Item extends FrameLayout {
		private Button btn;
		private SmartImageView image;
		private ImageView type;

		public Item(Context context) {
			super(context);

			LinearLayout layout;
			LinearLayout.LayoutParams params;

			layout = new LinearLayout(context);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			params.setMargins(0, 0, 5, 5);
			View v = new View(context);
			v.setBackgroundResource(R.drawable.water_fall_default);
			layout.addView(v, params);
			addView(layout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));

			layout = new LinearLayout(context);
			image = new SmartImageView(context);
			layout.addView(image, params);
			addView(layout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));

			layout = new LinearLayout(context);
			btn = new Button(context);
			// Giving the button the hitUser id routes its taps to the profile branch of
			// ClickListener, which reads the user id set as its tag in initData.
			btn.setId(R.id.hitUser);
			btn.setOnClickListener(clickListener);
			btn.setBackgroundResource(R.drawable.water_fall_cover);
			layout.addView(btn, params);
			addView(layout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));

			layout = new LinearLayout(context);
			params = new LinearLayout.LayoutParams(18, 21);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			type = new ImageView(context);
			layout.addView(type, params);
			addView(layout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}

		public void initData(PostReply reply) {
			image.setImageUrl(reply.getPhotoURL(),
					R.drawable.to_follower_friend_photo_default);
			btn.setTag(reply.getUserID());
			// Type 4100 shows like_small; every other type shows hate_small.
			if (reply.getType() == 4100) {
				type.setImageResource(R.drawable.like_small);
			} else {
				type.setImageResource(R.drawable.hate_small);
			}
		}
	}

	private final class ReplyListAdapter extends BaseAdapter {
		private LayoutInflater minflater;
		private int color1;
		private int color2;
		private boolean hasUsers = false;

		public ReplyListAdapter(LayoutInflater inflater) {
			this.minflater = inflater;
			this.color1 = Color.parseColor("#19A3A7");
			this.color2 = Color.parseColor("#333333");
		}

		/**
		 * Counts rows as one for the post, one per reply, and one load-more row only when replies
		 * exist and hasMoreReplys is set. Twenty replies with more pending give 22 rows: 0 is the
		 * post, 1 to 20 are replies, 21 is load-more. A null post gives 0. hasUsers is reset to
		 * false here on each call.
		 */
		public int getCount() {
			hasUsers = false;

			int num = 0;
			if (post != null) {
				num++;
				if (replies.size() > 0) {
					num += replies.size();
					if (hasMoreReplys) {
						num++;
					}
				}
			}
			return num;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Matches "@" followed by characters that are not whitespace, "@" or the listed
		 * punctuation; group 1 is the name without the "@".
		 */
		public static final String rsstring = "@([^\\s:：，,.。@]+)";

		public View getView(int position, View view, ViewGroup parent) {

			View replyView;
			try {
				// Reuses the convertView only when it really is an ItemPost, because the list can
				// hand back a view of another row type.
				if (position == 0) {
					ItemPost items;
					if (view != null && ItemPost.class.isInstance(view)) {
						items = (ItemPost) view;
					} else {
						items = new ItemPost();
					}
					items.initData();
					replyView = items;
				} else if (position == 1 && hasUsers) {
					Reply10UserView items;
					if (view != null && Reply10UserView.class.isInstance(view)) {
						items = (Reply10UserView) view;
					} else {
						items = new Reply10UserView();
					}
					items.initData(post.getRePostUserOverview());
					replyView = items;
				} else if (position == replies
						.size() + (hasUsers ? 2 : 1) && hasMoreReplys) {
					// A view that contains loadMoreProgressBar is reused; its ToLoadMoreView is
					// stored as the bar's tag and is told the current isLoadingMore state.
					if (view != null
							&& view.findViewById(R.id.loadMoreProgressBar) != null) {
						((ToLoadMoreView) view
								.findViewById(R.id.loadMoreProgressBar)
								.getTag()).initData(isLoadingMore);
						replyView = view;
					} else {
						ToLoadMoreView toLoadMoreView = new ToLoadMoreView(
								minflater, clickListener, isLoadingMore, 0);
						replyView = toLoadMoreView.getView();
					}
				} else {
					// Reply rows are recognised by the hitReply child; other views are not reused
					// and a fresh reply layout is inflated.
					if (view == null
							|| view.findViewById(R.id.hitReply) == null) {
						replyView = minflater.inflate(
								R.layout.one_post_view_reply_item, null);
						replyView.findViewById(R.id.hitUser).setOnClickListener(
								clickListener);
						replyView.findViewById(R.id.hitReply).setOnClickListener(
								clickListener);
					} else {
						replyView = view;
					}
					// Turns the list position into a reply index by removing the post row; with
					// hasUsers false, position 5 maps to replies.get(4). That index becomes the
					// hitReply tag read by ClickListener.
					position = position - (hasUsers ? 2 : 1);
					replyView.findViewById(R.id.hitReply).setTag(position);
					Reply vo = replies.get(position);
					
					replyView.findViewById(R.id.hitUser).setTag(vo.getUser().getID());

					SmartImageView userPhoto = (SmartImageView) replyView
							.findViewById(R.id.userPhoto);
					userPhoto.setImageUrl(vo.getUser().getPhotoURL(),
							R.drawable.to_follower_friend_photo_default);

					SpannableStringBuilder span1 = new SpannableStringBuilder();
					span1.append(vo.getUser().getUserName());
					// The user name span opens the profile by id; the name colour is set on the
					// same range.
					int nameLenght = vo.getUser().getUserName().length();
					span1.setSpan(
							new TextClickSpan(TEXT_CLICK_USER_ID, vo.getUser()
									.getID()), 0, nameLenght,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					span1.setSpan(new ForegroundColorSpan(Color
							.parseColor("#6B5042")), 0, nameLenght,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					TextView replyUserName = (TextView) replyView
							.findViewById(R.id.replyUserName);
					replyUserName.setMovementMethod(LinkMovementMethod
							.getInstance());
					replyUserName.setText(span1);

					TextView timeText = (TextView) replyView
							.findViewById(R.id.timeText);
					timeText.setText(vo.getPublished().toLocaleString());

					TextView replyText = (TextView) replyView
							.findViewById(R.id.replyText);
					replyText.setMovementMethod(LinkMovementMethod
							.getInstance());
					String rt = vo.getContent();
					if (rt != null && rt.length() != 0) {
						Pattern pattern = Pattern.compile(rsstring);
						Matcher matcher = pattern.matcher(rt);

						SpannableStringBuilder span = new SpannableStringBuilder();
						span.append(rt);

						span.setSpan(new ForegroundColorSpan(color2), 0, rt
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// For "hi @bob, ok", group 1 runs from 4 to 7, so the span covers 3 to 7,
						// which is "@bob" including its "@".
						while (matcher.find()) {
							int start = matcher.start(1) - 1;
							int end = matcher.end(1);
							span.setSpan(new TextClickSpan(
									TEXT_CLICK_USER_NAME, matcher.group(1)),
									start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							span.setSpan(new ForegroundColorSpan(color1),
									start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						replyText.setText(span);
					} else {
						// Empty or null content shows one space instead.
						replyText.setText(" ");
					}
				}
			} catch (Throwable e) {
				// Any failure in a row yields an empty View, so the list still gets a view for
				// that position.
				replyView = new View(OnePostHomeActivity.this);
				e.printStackTrace();
			}
			return replyView;
		}
	}

	private class ClickListener implements OnClickListener,
			ToLoadMoreView.ToLoadingMore {

		@Override
		public void onClick(View v) {
			try {
				// The method dispatches on the view id. Tags carry the data: a reply index for
				// hitReply, a user id for hitUser, a TinyEvent for eventName and a thing id for
				// thingName.
				switch (v.getId()) {
				case R.id.bigPhoto:
					if (isShowingPopupWindowing) {
						dismiss();
					}
					break;
				case R.id.message:
					// The message, reply, reply-to-post and want actions run only when
					// ToSeeHandler.isToSeeAndHandler returns false.
					if (!ToSeeHandler
							.isToSeeAndHandler(OnePostHomeActivity.this)) {
						Intent intent = new Intent(OnePostHomeActivity.this,
								MessageOneActivity.class);
						intent.putExtra("userID", post.getPublisher()
								.getUserID());
						intent.putExtra("userName", post.getPublisher()
								.getUserName());
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
					break;
				case R.id.hitReply:
					if (!ToSeeHandler
							.isToSeeAndHandler(OnePostHomeActivity.this)) {
						int index = (Integer) v.getTag();
						Reply vo = replies.get(index);
						replyToUID = vo.getUser().getID();
						// Stores who is being answered and the prefix that api() puts before the
						// typed text when the reply is sent.
						replyToContent = "回复"
								+ vo.getUser().getUserName() + ":";
						replyUserName.setText("回复"
								+ vo.getUser().getUserName());
						showReply();
					}
					break;
				case R.id.toReplyPost:
					if (!ToSeeHandler
							.isToSeeAndHandler(OnePostHomeActivity.this)) {
						// Replying to the post itself clears the target user and the prefix left
						// over from an earlier reply tap.
						replyToUID = null;
						replyToContent = "";
						replyUserName.setText("回复");
						MobclickAgent.onEvent(OnePostHomeActivity.this, "OnePost",
								"bar_reply");
						showReply();
					}
					break;
				case R.id.replyView:
					break;
				case R.id.replyCancel:
					hideReply();
					break;
				case R.id.replySend:
					replySend();
					break;
				case R.id.hitUser:
					if (v.getTag() != null) {
						MobclickAgent.onEvent(OnePostHomeActivity.this, "OnePost",
								"post_repost_user_icon");
						Intent intent = new Intent(OnePostHomeActivity.this,
								IActivity.class);
						intent.putExtra("userID", ((Integer) v.getTag()).intValue());
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
					break;
				case R.id.atView:
					Intent postAtUserIntent = new Intent(
							OnePostHomeActivity.this, PostAtUserActivity.class);
					startActivityForResult(postAtUserIntent, POST_AT);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
				case R.id.thing2_button_want:
					if (!ToSeeHandler
							.isToSeeAndHandler(OnePostHomeActivity.this)) {
						// Removes the want or adds it depending on the current flag, then disables
						// the want button until apiSuccess or apiFail calls wantAPIDoing(false).
						if (post.getIsReWanted()) {
							WoulaAPI.api(new APIHandler(),
									OnePostHomeActivity.this,
									API_THING_DEL_WANT, null);
						} else {
							WoulaAPI.api(new APIHandler(),
									OnePostHomeActivity.this,
									API_THING_RE_WANT, null);
						}
						wantAPIDoing(true);
					}
					break;
				case R.id.thing2_button_add:
					AddBuyLinkView.show(OnePostHomeActivity.this,
							findViewById(R.id.onePostView),
							post.getDibitsID());
					break;
				case R.id.thing2_button_link:
					// The buy links are handed over through a static field of BuyLinkActivity, and
					// the post id through the intent.
					BuyLinkActivity.buyLinksTmp = post.getBuyLinks();
					Intent intent = new Intent(OnePostHomeActivity.this, BuyLinkActivity.class);
					intent.putExtra("postID", post.getDibitsID());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
				case R.id.eventName:
					TinyEvent event = (TinyEvent) v.getTag();
					intent = new Intent(
							OnePostHomeActivity.this,
							EventOneActivity.class);
					intent.putExtra("EVENT_ID",
							event.getID());
					intent.putExtra("EVENT_NAME", event.getEventName());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
				case R.id.thingName:
					intent = new Intent(
							OnePostHomeActivity.this,
							Thing2Activity.class);
					intent.putExtra("thingID",
							((Integer)v.getTag()).intValue());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
				case R.id.postPhoto:
					showBigPhotoView((ImageView) v);
					break;
				case R.id.button_delete_onepost:
					// Deletion needs confirmation; the request starts only from the positive
					// button, and apiSuccess finishes the activity afterwards.
					new AlertDialog.Builder(
							OnePostHomeActivity.this)
							.setTitle("操作提示")
							.setMessage("确认删除？删除操作不能恢复。")
							.setPositiveButton("删 除",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											api = WoulaAPI.api(new APIHandler(),
													OnePostHomeActivity.this,
													API_DEL_POST,
													OnePostHomeActivity.this.apiProgressBar);

										}
									}).setNegativeButton("取 消", null).show();
					break;
				case ThingActivity.CLICK_LISTENER_ID_TO_TAG:
					// tag views built for the post carry their Tag entity
					Tag tag = (Tag) v.getTag();
					intent = new Intent(OnePostHomeActivity.this,
							TagOneActivity.class);
					intent.putExtra("tagID", tag.getTagID().intValue());
					intent.putExtra("tagName", tag.getTagName());
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadMore(View view) {
			api = WoulaAPI.api(new APIHandler(), OnePostHomeActivity.this,
					OnePostHomeActivity.API_REPLY_MORE, null);
		}
	}

	/**
	 * Clickable text carrying a kind (TEXT_CLICK_*) and a payload: an Integer id for user and
	 * thing kinds, a String name for TEXT_CLICK_USER_NAME. The no-argument form is filled later
	 * through setTextClickSpan.
	 */
	public class TextClickSpan extends ClickableSpan {
		private int type;
		private Object obj;

		public TextClickSpan() {

		}

		public TextClickSpan(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}

		public void setTextClickSpan(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#0db0b6"));
			ds.setUnderlineText(false); // set to false to remove underline
		}

		@Override
		public void onClick(View widget) {
			switch (type) {
			case TEXT_CLICK_USER_ID:
				Intent intent = new Intent(OnePostHomeActivity.this,
						IActivity.class);
				intent.putExtra("userID", ((Integer) obj).intValue());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			case TEXT_CLICK_USER_NAME:
				Log.e(LogTag, "hit user name: " + obj);
				String name = (String)obj;
				// The name is kept in findText because api() reads it for the search and
				// apiSuccess or apiFail read it for the not-found toast.
				findText = null;
				findText = name;
				WoulaAPI.api(new APIHandler(), OnePostHomeActivity.this,
						OnePostHomeActivity.API_FIND_USER, apiProgressBar);
				break;
			case TEXT_CLICK_THING_ID:
				intent = new Intent(
						OnePostHomeActivity.this, Thing2Activity.class);
				intent.putExtra("thingID",
						((Integer) obj).intValue());
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				break;
			}
		}

	}

	/**
	 * Runs one request chosen by the inherited api code. api() only fetches and stores results in
	 * activity fields, and apiSuccess and apiFail apply them to the views.
	 */
	private class APIHandler extends WoulaAPI {

		/**
		 * Page size for replies; a full page of 20 results sets hasMoreReplys.
		 */
		private int maxResult = 20;
		/**
		 * Holds -1 until publishForward returns; apiSuccess marks the post as wanted only when the
		 * value changed.
		 */
		private int srcDibitsID = -1;

		@Override
		public void api() throws Throwable {
			switch (api) {
			case API_POST_HOME:
				post = PostApi.getOnePostWithDetailUser(postID, UserAgent
						.getCurrentUser().getID());
				// Replies are paged from index 1, so the first load asks for entries 1 to 20.
				ArrayList<Reply> tmp = PostApi.ReplyApi.getPostReplys(postID,
						1, maxResult);
				repliesTMP.clear();
				format(tmp);
				break;
			case API_REPLY_MORE:
				tmp = PostApi.ReplyApi.getPostReplys(postID,
						replies.size() + 1, maxResult);
				repliesTMP.clear();
				repliesTMP.addAll(replies);
				format(tmp);
				break;
			case API_REPLY_SEND:
				// The sent text is the reply prefix plus the typed text, for example the prefix
				// naming bob followed by "hi"; content is cleared after the call.
				replyResult = PostApi.ReplyApi.addReply(postID, replyToContent
						+ content, replyToUID, UserAgent.getCurrentUser()
						.getID(), UserAgent.getCurrentUser().getEmail(),
						UserAgent.getCurrentUser().getPWD());
				content = null;
				break;
			case API_FIND_USER:
				findUser = null;
				findUser = SearchApi.findUserByUserName(findText);
				break;
			case API_THING_RE_WANT:
				PublishPost publishPost = new PublishPost(
						Short.valueOf((short) 3200),
						"rewant", 
						post.getDibitsID(),
						null, 
						null, 
						null);
				srcDibitsID = PostApi.publishForward(
						UserAgent.getCurrentUser().getID(), 
						UserAgent.getCurrentUser().getEmail(), 
						UserAgent.getCurrentUser().getPWD(), publishPost);
				break;
			case API_THING_DEL_WANT:
				PostApi.cancelForward(post.getDibitsID(),
						(short) 3200,
						UserAgent.getCurrentUser().getID(), UserAgent
								.getCurrentUser().getEmail(), UserAgent
								.getCurrentUser().getPWD());
				break;
			case API_DEL_POST:
				PostApi.deletePost(
					post.getDibitsID(), 
					UserAgent.getCurrentUser().getEmail(),
					UserAgent.getCurrentUser().getPWD());
				break;
			}
		}

		/**
		 * hasMoreReplys is recomputed from this page only: 20 results set it, 7 or none clear it.
		 * A null or empty page adds nothing.
		 */
		private void format(ArrayList<Reply> tmp) {
			hasMoreReplys = false;
			if (tmp != null && tmp.size() > 0) {
				if (tmp.size() >= maxResult) {
					hasMoreReplys = true;
				}
				repliesTMP.addAll(tmp);
			}
			Log.e(LogTag, "replies: " + repliesTMP.size() + "  hasMoreReplys: "
					+ hasMoreReplys);
		}

		/**
		 * Fills the display fields of post: a type label and colour from range checks on the type
		 * code, and the photo height scaled to the available width. For example, type 1250 fails
		 * the first test and passes the second. A 720-pixel display minus 26 dip (52 pixels at
		 * density 2) is 668 wide, so an 800x600 photo shows 668 * 600 / 800 = 501 high.
		 */
		public void format2() {
			try {
				if (post == null) {
					return;
				}
				try {
					// map the post type code to its label and colour
					if (post.getType() < 1200
							|| (post.getType() >= 3100 && post
									.getType() < 3200)) {
						post.setTypeString("我有啦");
						post.setTypeCorlor(PostBugItem.color_for_have);
					} else if (post.getType() < 1300
							|| (post.getType() >= 3200 && post
									.getType() < 3300)) {
						post.setTypeString("我想要");
						post.setTypeCorlor(PostBugItem.color_for_want);
					} else if (post.getType() < 2200
							|| (post.getType() >= 4100 && post
									.getType() < 4200)) {
						post.setTypeString("喜欢");
						post.setTypeCorlor(PostBugItem.color_for_like);
					} else if (post.getType() < 2300
							|| (post.getType() >= 4200 && post
									.getType() < 4300)) {
						post.setTypeString("不喜欢");
						post.setTypeCorlor(PostBugItem.color_for_hate);
					} else {
						post.setTypeString(" ");
						post.setTypeCorlor(PostBugItem.color_for_have);
					}
					int windowWidth = getWindow().getWindowManager()
							.getDefaultDisplay().getWidth()
							- DensityUtil.dip2px(OnePostHomeActivity.this, 26);
					// Multiplying before dividing keeps integer precision. A photo width of 0
					// throws, and the catch below only logs it, so heightForShow is not set.
					int height = windowWidth * post.getPhotoHeight()
							/ post.getPhotoWidth();
					post.setHeightForShow(height);
				} catch (Throwable e) {
					Log.e(LogTag, "--------------- Photo format error: [post:"
							+ post.getID() + "]");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public void apiSuccess() {
			try {
				switch (api) {
				case API_POST_HOME:
					apiProgressBar.hideProgressBar();
					if (post != null) {
						format2();

						// The message button is shown only for posts published by someone other
						// than the current user.
						if (post.getPublisher().getID() != UserAgent
								.getCurrentUser().getID()) {
							findViewById(R.id.message)
									.setVisibility(View.VISIBLE);
						}

						userPhoto.setImageUrl(post.getPublisher().getPhotoURL(),
								R.drawable.one_post_user_cover_default);
						if (PostBugItem.screen_to_add_px > 2) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userPhoto
									.getLayoutParams();
							params.topMargin = 2;
							params.bottomMargin = 5;
							userPhoto.setLayoutParams(params);
						}
						userName.setText(post.getPublisher().getUserName());
						findViewById(R.id.hitUser).setTag(
								post.getPublisher().getID());

						// Gender 1 and 0 map to the two string resources; any other value, or an
						// exception while reading it, shows "?".
						int gg = -1;
						try {
							gg = post.getPublisher().getGender();
						} catch (Throwable e) {
						}
						if (1 == gg) {
							userGender.setText(R.string.male);
						} else if (0 == gg) {
							userGender.setText(R.string.female);
						} else {
							userGender.setText("?");
						}
						userLocation.setText(post.getPublisher().getCity());

						postFansCount.setText(""
								+ post.getPublisher().getFollowerCount());
						postFollowCount.setText(""
								+ post.getPublisher().getFriendCount());

						replies.clear();
						replies.addAll(repliesTMP);
						repliesTMP.clear();
						madapter.notifyDataSetChanged();

						if (isReplySuccess) {
							isReplySuccess = false;
							// Selecting the position equal to the count moves the list to its last
							// row after a reply was sent.
							postList.setSelection(madapter.getCount());
						}
					}
					break;
				case API_REPLY_MORE:
					// The rows are swapped in only when the post home or load-more request
					// succeeds, so a failed load-more leaves the shown list unchanged.
					isLoadingMore = false;

					replies.clear();
					replies.addAll(repliesTMP);
					repliesTMP.clear();
					madapter.notifyDataSetChanged();
					break;
				case API_REPLY_SEND:
					apiProgressBar.hideProgressBar();
					// A null replyResult counts as failure: the text stays in the editor and the
					// editor stays open.
					if (replyResult != null) {
						Toast.makeText(OnePostHomeActivity.this, "回复成功!",
								Toast.LENGTH_SHORT).show();
						replyTextView.setText("");
						hideReply();
						isReplySuccess = true;

						// The whole post is fetched again so the new reply appears; isReplySuccess
						// makes that reload scroll to the end.
						OnePostHomeActivity.this.api = WoulaAPI.api(new APIHandler(),
								OnePostHomeActivity.this, API_POST_HOME,
								apiProgressBar);

					} else {
						isReplySuccess = false;
						Toast.makeText(OnePostHomeActivity.this, "回复失败!",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case API_FIND_USER:
					apiProgressBar.hideProgressBar();
					if (findUser == null) {
						Toast.makeText(OnePostHomeActivity.this, "找不到 \""
								+ findText + "\"，也许TA已经改名字啦!",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(OnePostHomeActivity.this,
								IActivity.class);
						intent.putExtra("userID", findUser.getID().intValue());
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
					break;
				case API_THING_RE_WANT:
					// Only a changed srcDibitsID marks the post as wanted and raises the count by
					// one, with a null count taken as 0; the button is re-enabled in every case.
					if (srcDibitsID != -1) {
						post.setIsReWanted(true);
						post.setReWantCount((post.getReWantCount() == null ? 0
								: post.getReWantCount()) + 1);
						IActivity.notifi_init_post();
						Toast.makeText(activity, "已添加到\"我想要\"",
								Toast.LENGTH_SHORT).show();
					}
					wantAPIDoing(false);
					break;
				case API_THING_DEL_WANT:
					post.setIsReWanted(false);
					// The count drops by one locally; setApiWanting shows any negative result as
					// 0.
					post.setReWantCount(post.getReWantCount() - 1);
					wantAPIDoing(false);
					IActivity.notifi_init_post();
					Toast.makeText(activity, "已从\"我想要\"中移除",
							Toast.LENGTH_SHORT).show();
					break;
				case API_DEL_POST:
					Toast.makeText(activity, "删除成功！", Toast.LENGTH_SHORT).show();
					IActivity.notifi_init_post();
					OnePostHomeActivity.this.finish();
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public void apiFail() {
			try {
				switch (api) {
				case API_FIND_USER:
					super.apiFail();
					if (findUser == null) {
						Toast.makeText(activity, "找不到 \"" + findText
								+ "\"，也许TA已经改名字啦!", Toast.LENGTH_SHORT).show();
					}
					break;
				case API_THING_RE_WANT:
				case API_THING_DEL_WANT:
					// When the error message contains "=9013", the local flag and count are
					// flipped to the opposite state, so a wanted post with count 5 becomes not
					// wanted with 4. Any other error keeps the local state and only shows a
					// failure toast; either way the button is re-enabled.
					System.out.println("apiError: " +  this.apiError.getMessage().indexOf("=9013"));
					if (this.apiError.getMessage().indexOf("=9013") > -1) {
						post.setReWantCount((post.getReWantCount() + (post.getIsReWanted() ? -1 : 1)));
						post.setIsReWanted((post.getIsReWanted() ? false : true));
						Toast.makeText(activity, "\"我想要\"操作冲突,数据已更新！",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "\"我想要\"操作请求处理失败！",
								Toast.LENGTH_SHORT).show();
					}
					wantAPIDoing(false);
					break;
				default:
					// Every other request falls back to the base failure handling.
					super.apiFail();
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
