/*
 * One post card on an event page. init looks up the child views and wires the click and long-click
 * listeners. initData then sizes the card to the screen width, fills the publisher, type label,
 * thing, content and time, and tags the buttons with the post and publisher IDs. The large post
 * photo loads only through showAll, which initData calls when isStop is true; hideAll clears it
 * again. init must come before initData, and initData before showAll, which reads the stored post.
 */
package com.velvaza.dibits.main.post;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.post.Post;
import com.loopj.android.image.SmartImageView;

public class EventHomeDetailItem1 extends RelativeLayout implements WoulaPhotoShowHide {

	private View postBg;
	private SmartImageView postPhoto;
	private SmartImageView userPhoto;
	private Button postPhotoBtn;
	private Button userPhotoBtn;
	private TextView userName;
	private TextView postType;
	private TextView thingName;
	private TextView postContent;

	private TextView timeText;

	private Post post;

	private OnLongClickListener longClickListener;

	public EventHomeDetailItem1(Context context) {
		super(context);
	}

	public EventHomeDetailItem1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventHomeDetailItem1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(final OnClickListener clickListener,
			final OnLongClickListener longClickListener) {
		try {
			this.longClickListener = longClickListener;
			this.postBg = this.findViewById(R.id.postBg);
			this.postPhoto = (SmartImageView) this.findViewById(R.id.postPhoto);
			this.userPhoto = (SmartImageView) this.findViewById(R.id.userPhoto);
			this.postPhotoBtn = (Button) this.findViewById(R.id.postPhotoBtn);
			this.userPhotoBtn = (Button) this.findViewById(R.id.userPhotoBtn);
			this.userName = (TextView) this.findViewById(R.id.userName);
			this.postType = (TextView) this.findViewById(R.id.postType);
			this.thingName = (TextView) this.findViewById(R.id.thingName);
			this.postContent = (TextView) this.findViewById(R.id.postContent);

			this.timeText = (TextView) this.findViewById(R.id.timeText);

			this.userPhotoBtn.setOnClickListener(clickListener);
			this.postPhotoBtn
					.setOnLongClickListener(this.longClickListener2);
			this.postPhotoBtn.setOnClickListener(clickListener);

			// The whole card and both buttons share one click listener, which can tell them apart
			// by view ID and read the IDs from their tags.
			this.setOnClickListener(clickListener);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void initData(final Post post, final Activity activity,
			final boolean isStop) {
		try {
			this.post = post;

			// The photo is a square as wide as the display minus 24 px. The background adds 66 px
			// plus PostBugItem.screen_to_add_px. For example, a 720 px display gives a 696 px
			// photo inside a background of 762 px plus that extra.
			final int w = activity.getWindowManager().getDefaultDisplay()
					.getWidth() - 24;
			RelativeLayout.LayoutParams params = (LayoutParams) this.postBg
					.getLayoutParams();
			params.height = w + 66 + PostBugItem.screen_to_add_px;
			this.postBg.setLayoutParams(params);
			params = (LayoutParams) this.postPhoto.getLayoutParams();
			params.height = w;
			this.postPhoto.setLayoutParams(params);
			params = (LayoutParams) this.postPhotoBtn.getLayoutParams();
			params.height = w;
			this.postPhotoBtn.setLayoutParams(params);

			this.userName.setText(post.getPublisher().getUserName());
			// post type codes: have, want, like and hate ranges
			if (post.getType() < 1200
					|| (post.getType() >= 3100 && post.getType() < 3200)) {
				// Branches are tried in order, so each bare upper bound also excludes the ranges
				// before it. Type 1250 fails the first test and takes the second label, 2100 falls
				// to the third, and 3150 takes the first. A type matching none, such as 5000,
				// leaves the label text and colour unchanged.
				this.postType.setText("我有啦");
				this.postType.setTextColor(PostBugItem.color_for_have);
			} else if (post.getType() < 1300
					|| (post.getType() >= 3200 && post.getType() < 3300)) {
				this.postType.setText("我想要");
				this.postType.setTextColor(PostBugItem.color_for_want);
			} else if (post.getType() < 2200
					|| (post.getType() >= 4100 && post.getType() < 4200)) {
				this.postType.setText("喜欢");
				this.postType.setTextColor(PostBugItem.color_for_like);
			} else if (post.getType() < 2300
					|| (post.getType() >= 4200 && post.getType() < 4300)) {
				this.postType.setText("不喜欢");
				this.postType.setTextColor(PostBugItem.color_for_hate);
			}

			this.thingName.setText(post.getThing().getThingName());
			String content = post.getContent();
			if (content == null) {
				content = "";
			}
			this.postContent.setText(content);

			this.timeText.setText(post.getPublished().toLocaleString());

			// big_photo_for_not_image is the fallback if the photo cannot load, and no loading
			// placeholder is set.
			this.userPhoto.setImageUrl(post.getPublisher().getPhotoURL(), R.drawable.big_photo_for_not_image,null);

			this.postPhotoBtn.setTag(post.getID());
			this.userPhotoBtn.setTag(post.getPublisher().getID());

			// When isStop is true the post photo loads now. When false it is cleared, and the
			// caller shows it later by calling showAll.
			if (isStop == true) {
				this.showAll();
			} else {
				this.hideAll();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards a long press on the photo button to the outer listener with postPhoto as the view,
	 * so the caller receives the image rather than the button. This relies on init having stored
	 * that listener.
	 */
	private OnLongClickListener longClickListener2 = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return EventHomeDetailItem1.this.longClickListener
					.onLongClick(EventHomeDetailItem1.this.postPhoto);
		}
	};

	@Override
	public void showAll() {
		try {
			// Uses the post stored by initData. Before that, post is null and the resulting
			// exception is printed.
			this.postPhoto.setImageUrl(this.post.getPhotoURL(),
					R.drawable.big_photo_for_not_image,null);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void hideAll() {
		try {
			this.postPhoto.setImageBitmap(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
