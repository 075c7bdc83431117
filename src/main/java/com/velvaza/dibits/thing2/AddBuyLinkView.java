/*
 * Runs a popup panel where the user submits a purchase link for a post. show inflates the panel,
 * initData wires its buttons and animates it in, and the popup is then handed back through
 * setPopupWindow so the panel can close itself. Publishing disables the button and starts an
 * APIHandler through WoulaAPI.api with API_ADD_BUY_LINK; the handler posts the link with
 * PostApi.addReviewItemLink. On success it shows a toast and closes the popup; on failure it shows
 * a toast and enables the button again. The handler reads the panel's postID, activity, edit text
 * and popupWindow as shared state.
 */
package com.velvaza.dibits.thing2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.WoulaAPI;
import com.velvaza.dibits2.client.api.PostApi;
import com.umeng.analytics.MobclickAgent;

public class AddBuyLinkView extends RelativeLayout implements View.OnClickListener {

	private Activity activity;
	private Integer postID;
	/**
	 * Null until show calls setPopupWindow; both the close button and a successful post dismiss
	 * through it.
	 */
	private PopupWindow popupWindow;

	private Button thing2_add_buy_link;// 发布
	private EditText thing2_add_buy_link_bg_link;// 购买链接的EditText值

	/**
	 * Request code passed to WoulaAPI.api and matched in every switch of APIHandler.
	 */
	public static final int API_ADD_BUY_LINK = 2;

	/**
	 * Shows and hides the overlay with id apiProgressBarView; it is handed to WoulaAPI.api with
	 * each request.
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

	public AddBuyLinkView(Context context) {
		super(context);
	}

	public AddBuyLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddBuyLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after the layout is inflated, because every lookup is by id inside this view; any
	 * failure is printed and can leave the panel only partly wired.
	 */
	public void initData(Activity activity, Integer postID) { // 初始化购买链接view的数据
		try {
			this.activity = activity;
			this.postID = postID;
			((TextView) findViewById(R.id.thing2_add_buy_link_title))
					.setShadowLayer(3, 1, 3, Color.WHITE);
			thing2_add_buy_link_bg_link = (EditText) findViewById(R.id.thing2_add_buy_link_bg_link);

			View thing2_add_buy_link_button_close = findViewById(R.id.thing2_add_buy_link_button_close);
			thing2_add_buy_link_button_close.setOnClickListener(this);

			thing2_add_buy_link = (Button) findViewById(R.id.thing2_add_buy_link);
			thing2_add_buy_link.setOnClickListener(this);

			View thing2_add_buy_link_button_clear = findViewById(R.id.thing2_add_buy_link_button_clear);
			thing2_add_buy_link_button_clear.setOnClickListener(this);

			apiProgressBar.hideProgressBar();
			// A click listener makes the overlay take taps, and onClick ignores them because its
			// id matches no case.
			findViewById(R.id.apiProgressBarView).setOnClickListener(this);

			// 运动放大效果
			final View thing2_add_buy_link_black_bg = findViewById(R.id.thing2_add_buy_link_black_bg);
			// The dark background stays hidden until the panel has finished scaling in.
			thing2_add_buy_link_black_bg.setVisibility(View.GONE);
			// Grows from half size to full size over 280 ms, pivoting at the horizontal centre and
			// 20% down from the top.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.2f);
			scaleAnimation.setDuration(280);
			scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the scale ends, the background appears and fades from 0.2 to full
					// opacity over 120 ms.
					thing2_add_buy_link_black_bg.setVisibility(View.VISIBLE);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.2F, 1.0F);
					alphaAnimation.setDuration(120);
					alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
					thing2_add_buy_link_black_bg.startAnimation(alphaAnimation);
				}
			});
			startAnimation(scaleAnimation);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the popup to the display's full width and height and shows it at the top of parent.
	 */
	public static void show(final Activity activity, final View parent,
			final Integer postID) {
		try {
			MobclickAgent.onEvent(activity, "AddBuyLink", "enterPage");
			int w = activity.getWindowManager().getDefaultDisplay().getWidth();
			int h = activity.getWindowManager().getDefaultDisplay().getHeight();
			AddBuyLinkView view = (AddBuyLinkView) activity.getLayoutInflater().inflate(R.layout.thing2_add_buy_link_view, null);
			view.initData(activity, postID);
			final PopupWindow popupWindow = new PopupWindow(view, w, h);
			// A background drawable together with outside-touchable lets touches outside the panel
			// dismiss it; focusable lets the popup take key input for the edit text.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					Log.e("woula", "onDismiss: ");
				}
			});
			view.setPopupWindow(popupWindow);
			// Logs each key and returns true, which consumes the event.
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Log.e("woula", "keyCode: " + keyCode);
					return true;
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.thing2_add_buy_link_button_clear:
				thing2_add_buy_link_bg_link.setText("");
				break;
			case R.id.thing2_add_buy_link_button_close:
				popupWindow.dismiss();
				break;
			case R.id.thing2_add_buy_link:
				// The text is trimmed, so input of only spaces counts as empty and shows the
				// prompt instead of posting.
				String link = thing2_add_buy_link_bg_link.getText().toString().trim();
				if (link.length() == 0) {
					Toast.makeText(activity, "请输入连接！", Toast.LENGTH_SHORT).show();
					break;
				}
				// Stays disabled while the request runs; only apiFail enables it again, and on
				// success the popup closes.
				thing2_add_buy_link.setEnabled(false);
				WoulaAPI.api(new APIHandler(), activity, API_ADD_BUY_LINK,apiProgressBar);
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * An inner class, so it can reach the enclosing panel's postID, edit text and popupWindow.
	 */
	public class APIHandler extends WoulaAPI {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				switch (api) {
				case API_ADD_BUY_LINK:
					// Reads the text again instead of reusing the value checked in onClick, so
					// whatever the field holds now is what gets posted.
					String link = thing2_add_buy_link_bg_link.getText().toString().trim();
					PostApi.addReviewItemLink(postID, link);
					break;
				}
			} catch (Throwable e) {
				// The error is stored in apiError rather than rethrown; this method returns null
				// on every path.
				this.apiError = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void apiSuccess() {
			try {
				switch (api) {
				case API_ADD_BUY_LINK:
					Toast.makeText(activity, "连接已添加，等待审核中。",
							Toast.LENGTH_SHORT).show();
					popupWindow.dismiss();
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		public void apiFail() {
			// WoulaAPI's own failure handling runs before the toast and before the button is
			// enabled again.
			super.apiFail();
			try {
				switch (api) {
				case API_ADD_BUY_LINK:
					Toast.makeText(activity, "连接添加失败，请重试，很抱歉！",
							Toast.LENGTH_SHORT).show();
					thing2_add_buy_link.setEnabled(true);
					break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

}
