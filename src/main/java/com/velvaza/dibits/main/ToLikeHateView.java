/*
 * Builds a slide-in panel where the user writes text about a named thing and sends it as a new
 * like/hate post, or as a like/hate forward of an existing post. The host attaches getView() to
 * its layout and then calls initData for each use. initData resets the status, fills the fields,
 * picks the button art and slides the panel in with the keyboard. Pressing send starts an
 * AsyncTask that calls PostApi off the UI thread, and on success the panel closes itself. toBack
 * hides the panel and, after the exit animation, sends the last status to the handler as the
 * message code.
 */
package com.velvaza.dibits.main;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits.main.User.IActivity;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.PublishPost;

public class ToLikeHateView {
	/**
	 * Result of the last send, sent to the handler when the panel closes. initData resets it to
	 * TO_LIKE_HATE_CLOSE, so backing out without sending reports a close.
	 */
	private int toLikeHateStatus = ToLikeHateView.TO_LIKE_HATE_CLOSE;
	/**
	 * Message codes sent through mhandler; the receiver tells outcomes apart by the message's what
	 * value.
	 */
	public static final int TO_LIKE_HATE_CLOSE = 1110;
	public static final int TO_LIKE_HATE_SUCCESS = 1111;
	public static final int TO_LIKE_HATE_FAIL = 1112;
	
	private Activity mactivity;
	private LinearLayout view;
	private EditText toLikeHateText;
	private TextView toLikeHateThingNameView;
	private Button toLikeHate;
	
	private WoulaAPI.APIProgressBar mprogressBar;
	private APIPostHandler api;
	
	/**
	 * Post type used by the background send. It is set per use in initData, not by the
	 * constructor, which only checks its argument.
	 */
	private Short toType;
    private int mpostID;
	private String thingName;
	
	private Handler mhandler;

	/**
	 * Any type outside the four accepted values throws before anything is inflated. The send and
	 * back buttons share one listener that dispatches on view id.
	 */
	public ToLikeHateView(Activity activity, Handler handler, WoulaAPI.APIProgressBar progressBar, Short type) throws Exception {
		// 4100/4200: forward like/hate, 2100/2200: like/hate
		if (4100 != type.shortValue() && 4200 != type.shortValue() &&
				2100 != type.shortValue() && 2200 != type.shortValue())
			throw new Exception("Post type must be the type: "
					+ "Post.Type.FORWARD_LIKE or Post.Type.FORWARD_HATE, Post.Type.LIKE or Post.Type.HATE");

		mactivity = activity;
		mhandler = handler;
		mprogressBar = progressBar;

		// Inflated with a null parent, so the caller must add getView() to a container itself.
		view = (LinearLayout) ((LayoutInflater) mactivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.thing_to_like_hate_view, null);
		toLikeHateText = (EditText) view.findViewById(R.id.toLikeHateText);
		toLikeHateThingNameView = (TextView) view.findViewById(R.id.thingName);
		toLikeHate = (Button) view.findViewById(R.id.toLikeHate);

		ToLikeHateClickListener listener = new ToLikeHateClickListener();
		toLikeHate.setOnClickListener(listener);

		view.findViewById(R.id.toBack).setOnClickListener(listener);

	}

	/**
	 * Must run after the constructor and before each display. mpostID is only read for forward
	 * types. Types 2200 and 4200 get the hate background; 2100 and 4100 get the like one.
	 */
	public void initData(Short type, int postID, String thingName, String content) {
		toLikeHateStatus = ToLikeHateView.TO_LIKE_HATE_CLOSE;
		mpostID = postID;		
		toType = type;
		Log.e("ToLikeHateView", "type: "+type);
		if (4200 == type.shortValue() || 2200 == type.shortValue()){
			toLikeHate.setBackgroundResource(R.drawable.thing_to_hate);
		} else {
			toLikeHate.setBackgroundResource(R.drawable.thing_to_like);
		}
		
		this.thingName = thingName;
		
		toLikeHateText.setText(content);
		toLikeHateThingNameView.setText(thingName);
		
		
		showView();
	}

	/**
	 * If a send is still running, cancelling it routes the task to onCancelled instead of
	 * onPostExecute, so the button is re-enabled and the status is left unchanged. The handler
	 * message goes out only at animation end, after the view is GONE.
	 */
	public void toBack() {
		if (api != null)
			api.cancel(true);
		InputMethodManager imm = (InputMethodManager) mactivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(toLikeHateText.getWindowToken(), 0); // 强制隐藏键盘

		Animation animation = AnimationUtils.loadAnimation(mactivity,
				R.anim.to_have_want_like_hate_gone);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				if (mhandler != null)
					mhandler.sendEmptyMessage(toLikeHateStatus);
			}
		});
		view.startAnimation(animation);
	}

	public View getView() {
		return view;
	}

	/**
	 * The view turns GONE only when toBack's animation ends, so the panel still counts as shown
	 * while it slides out.
	 */
	public boolean isShow() {
		return View.VISIBLE == view.getVisibility();
	}

	/**
	 * Focus and the soft keyboard are requested only after the entry animation ends, so the
	 * keyboard does not open over a panel that is still moving.
	 */
	private void showView() {
		view.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(mactivity,
				R.anim.to_have_want_like_hate_show);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				toLikeHateText.requestFocus();
				InputMethodManager imm = (InputMethodManager) mactivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		view.startAnimation(animation);
	}

	private class ToLikeHateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toBack:
				toBack();
				break;
			case R.id.toLikeHate:
				// Disabling the button prevents a second task from starting while one runs;
				// onPostExecute or onCancelled enables it again.
				toLikeHate.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) mactivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(toLikeHateText.getWindowToken(), 0); // 强制隐藏键盘

				api = new APIPostHandler();
				api.execute();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * srcDibitsID stays -1 if anything is thrown; otherwise it holds the id the API returned, so
	 * an API result of -1 also counts as a failure.
	 */
	private class APIPostHandler extends AsyncTask<Void, Void, Void> {		
		
		private int srcDibitsID = -1;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Types 2100 and 2200 publish a new feeling keyed by thingName. Types 4100 and
				// 4200 forward the post identified by mpostID.
				if (4200 != toType.shortValue()
						&&
					4100 != toType.shortValue()) {
					PublishPost publishPost = new PublishPost(toType, thingName,
							toLikeHateText.getText().toString(), null, null);
					
					srcDibitsID = PostApi.publishFeeling(Integer.valueOf(UserAgent.getCurrentUser().getID()), 
							UserAgent.getCurrentUser().getEmail(), 
							UserAgent.getCurrentUser().getPWD(), 
							publishPost);
				} else {
					PublishPost publishPost = new PublishPost(toType, 
							toLikeHateText.getText().toString(),
							Integer.valueOf(mpostID), null, null, null);
					srcDibitsID = PostApi.publishForward(UserAgent.getCurrentUser().getID(), 
							UserAgent.getCurrentUser().getEmail(), 
							UserAgent.getCurrentUser().getPWD(), 
							publishPost);
				}

			} catch (Throwable e) {
				// Catching Throwable turns any error or exception during the call into the -1
				// failure value.
				srcDibitsID = -1;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			toLikeHate.setEnabled(true);
			if (mprogressBar != null)
				mprogressBar.hideProgressBar();
			// On failure the panel stays open with the text intact so the user can try again, and
			// FAIL is reported only when the user later backs out. On success the like
			// notification is refreshed and toBack closes the panel, so the handler receives
			// TO_LIKE_HATE_SUCCESS.
			if (-1 == srcDibitsID) {
				toLikeHateStatus = ToLikeHateView.TO_LIKE_HATE_FAIL;
				Toast.makeText(mactivity, "发送失败", Toast.LENGTH_SHORT).show();
			}
			else {
				IActivity.notifi_init_like();
				
				toLikeHateStatus = ToLikeHateView.TO_LIKE_HATE_SUCCESS;
				Toast.makeText(mactivity, "发送成功", Toast.LENGTH_SHORT).show();
				toBack();
			}
		}

		@Override
		protected void onCancelled() {
			toLikeHate.setEnabled(true);
			if (mprogressBar != null)
				mprogressBar.hideProgressBar();
		}

		@Override
		protected void onPreExecute() {
			if (mprogressBar != null)
				mprogressBar.showProgressBar();
		}

	}
}
