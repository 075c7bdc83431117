/*
 * Event page header showing the photo and joiner counts, the event name, the starter's name and
 * photo, and up to four friend avatars. init must run first, once the children exist: it looks up
 * every child view and wires one shared click listener to the five photo buttons and the header
 * area. initData then fills the fields and tags each photo button with the matching user ID, so
 * the listener can tell which user was tapped. hideAll clears the bitmaps of all five photos.
 */
package com.velvaza.dibits.main.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.event.EventHomePage;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class EventHomeDetailHeader extends RelativeLayout implements
		WoulaPhotoShowHide {

	private TextView picCount;
	private TextView joinerCount;
	private TextView eventName;

	private SmartImageView userPhoto;
	private Button userPhotoBtn;
	private TextView userName;

	private SmartImageView userPhoto1;
	private Button userPhotoBtn1;

	private SmartImageView userPhoto2;
	private Button userPhotoBtn2;

	private SmartImageView userPhoto3;
	private Button userPhotoBtn3;

	private SmartImageView userPhoto4;
	private Button userPhotoBtn4;

	public EventHomeDetailHeader(Context context) {

		super(context);
	}

	public EventHomeDetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventHomeDetailHeader(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every later method relies on the fields set here. If a lookup or cast fails, the exception
	 * is printed and the rest of the wiring is skipped.
	 */
	public void init(OnClickListener clickListener) {
		try {

			this.picCount = (TextView) this.findViewById(R.id.picCount);
			this.joinerCount = (TextView) this.findViewById(R.id.joinerCount);
			this.eventName = (TextView) this.findViewById(R.id.eventName);
			this.userPhoto = (SmartImageView) this.findViewById(R.id.userPhoto);
			this.userPhotoBtn = (Button) this.findViewById(R.id.userPhotoBtn);
			this.userName = (TextView) this.findViewById(R.id.userName);
			this.userPhoto1 = (SmartImageView) this
					.findViewById(R.id.userPhoto1);
			this.userPhotoBtn1 = (Button) this.findViewById(R.id.userPhotoBtn1);
			this.userPhoto2 = (SmartImageView) this
					.findViewById(R.id.userPhoto2);
			this.userPhotoBtn2 = (Button) this.findViewById(R.id.userPhotoBtn2);
			this.userPhoto3 = (SmartImageView) this
					.findViewById(R.id.userPhoto3);
			this.userPhotoBtn3 = (Button) this.findViewById(R.id.userPhotoBtn3);
			this.userPhoto4 = (SmartImageView) this
					.findViewById(R.id.userPhoto4);
			this.userPhotoBtn4 = (Button) this.findViewById(R.id.userPhotoBtn4);

			this.userPhotoBtn.setOnClickListener(clickListener);
			this.userPhotoBtn1.setOnClickListener(clickListener);
			this.userPhotoBtn2.setOnClickListener(clickListener);
			this.userPhotoBtn3.setOnClickListener(clickListener);
			this.userPhotoBtn4.setOnClickListener(clickListener);

			// The header area shares the listener with the photo buttons, so the listener has to
			// tell them apart by view ID.
			this.findViewById(R.id.headerView).setOnClickListener(clickListener);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void initData(EventHomePage eventHomePage) {
		try {
			// Appending "" turns each value into a String, so setText never receives a bare int,
			// which it would read as a string resource ID.
			this.picCount
			.setText(eventHomePage.getPicCount() + "");
			this.joinerCount
			.setText(eventHomePage.getJoinerCount() + "");
			this.eventName
					.setText(eventHomePage.getEventName() + "");
			this.userName
					.setText(eventHomePage.getStartedBy().getUserName() + "");
			this.userPhoto.setImageUrl(eventHomePage.getStartedBy()
					.getPhotoURL());
			// The tag carries the starter's user ID for the shared click listener.
			this.userPhotoBtn
					.setTag(eventHomePage.getStartedBy().getID());
			int count = 0;
			// A null list counts as zero friends.
			ArrayList<TinyUser> friendOverView = eventHomePage.getFriendOverView();
			if (friendOverView != null) {
				count = friendOverView.size();
			}

			// Caps the slot count at four: six friends show the first four, and zero friends fall
			// to default, which hides every slot. Each case sets all eight visibilities, so a
			// second call with fewer friends hides slots left visible by the first call.
			switch (Math.min(count, 4)) {
			case 1:
				this.userPhoto1.setVisibility(View.VISIBLE);
				this.userPhoto2.setVisibility(View.GONE);
				this.userPhoto3.setVisibility(View.GONE);
				this.userPhoto4.setVisibility(View.GONE);

				this.userPhotoBtn1.setVisibility(View.VISIBLE);
				this.userPhotoBtn2.setVisibility(View.GONE);
				this.userPhotoBtn3.setVisibility(View.GONE);
				this.userPhotoBtn4.setVisibility(View.GONE);

				// Slot N shows list entry N-1, and its button tag gets that friend's ID.
				this.userPhoto1.setImageUrl(friendOverView
						.get(0).getPhotoURL());
				this.userPhotoBtn1.setTag(friendOverView.get(0).getID());
				break;
			case 2:
				this.userPhoto1.setVisibility(View.VISIBLE);
				this.userPhoto2.setVisibility(View.VISIBLE);
				this.userPhoto3.setVisibility(View.GONE);
				this.userPhoto4.setVisibility(View.GONE);

				this.userPhotoBtn1.setVisibility(View.VISIBLE);
				this.userPhotoBtn2.setVisibility(View.VISIBLE);
				this.userPhotoBtn3.setVisibility(View.GONE);
				this.userPhotoBtn4.setVisibility(View.GONE);

				this.userPhoto1.setImageUrl(friendOverView
						.get(0).getPhotoURL());
				this.userPhoto2.setImageUrl(friendOverView
						.get(1).getPhotoURL());

				this.userPhotoBtn1.setTag(friendOverView.get(0).getID());
				this.userPhotoBtn2.setTag(friendOverView.get(1).getID());
				break;
			case 3:
				this.userPhoto1.setVisibility(View.VISIBLE);
				this.userPhoto2.setVisibility(View.VISIBLE);
				this.userPhoto3.setVisibility(View.VISIBLE);
				this.userPhoto4.setVisibility(View.GONE);
				this.userPhotoBtn1.setVisibility(View.VISIBLE);
				this.userPhotoBtn2.setVisibility(View.VISIBLE);
				this.userPhotoBtn3.setVisibility(View.VISIBLE);
				this.userPhotoBtn4.setVisibility(View.GONE);
				this.userPhoto1.setImageUrl(friendOverView
						.get(0).getPhotoURL());
				this.userPhoto2.setImageUrl(friendOverView
						.get(1).getPhotoURL());
				this.userPhoto3.setImageUrl(friendOverView
						.get(2).getPhotoURL());

				this.userPhotoBtn1.setTag(friendOverView.get(0).getID());
				this.userPhotoBtn2.setTag(friendOverView.get(1).getID());
				this.userPhotoBtn3.setTag(friendOverView.get(2).getID());
				break;
			case 4:
				this.userPhoto1.setVisibility(View.VISIBLE);
				this.userPhoto2.setVisibility(View.VISIBLE);
				this.userPhoto3.setVisibility(View.VISIBLE);
				this.userPhoto4.setVisibility(View.VISIBLE);
				this.userPhotoBtn1.setVisibility(View.VISIBLE);
				this.userPhotoBtn2.setVisibility(View.VISIBLE);
				this.userPhotoBtn3.setVisibility(View.VISIBLE);
				this.userPhotoBtn4.setVisibility(View.VISIBLE);
				this.userPhoto1.setImageUrl(friendOverView
						.get(0).getPhotoURL());
				this.userPhoto2.setImageUrl(friendOverView
						.get(1).getPhotoURL());
				this.userPhoto3.setImageUrl(friendOverView
						.get(2).getPhotoURL());
				this.userPhoto4.setImageUrl(friendOverView
						.get(3).getPhotoURL());

				this.userPhotoBtn1.setTag(friendOverView.get(0).getID());
				this.userPhotoBtn2.setTag(friendOverView.get(1).getID());
				this.userPhotoBtn3.setTag(friendOverView.get(2).getID());
				this.userPhotoBtn4.setTag(friendOverView.get(3).getID());
				break;
			// Only a count of 0 reaches here, since size is never negative and counts from 1 to 4
			// have their own cases.
			default:
				this.userPhoto1.setVisibility(View.GONE);
				this.userPhoto2.setVisibility(View.GONE);
				this.userPhoto3.setVisibility(View.GONE);
				this.userPhoto4.setVisibility(View.GONE);
				this.userPhotoBtn1.setVisibility(View.GONE);
				this.userPhotoBtn2.setVisibility(View.GONE);
				this.userPhotoBtn3.setVisibility(View.GONE);
				this.userPhotoBtn4.setVisibility(View.GONE);

				break;
			}

		} catch (Throwable e) {
			// A failure partway, for example a null starter, keeps the fields set before it and
			// only prints the error.
			e.printStackTrace();
		}
	}

	@Override
	public void showAll() {

	}

	@Override
	public void hideAll() {
		// Only the images are cleared; visibility and tags stay. Showing the avatars again needs a
		// new setImageUrl, which initData makes.
		try {
			this.userPhoto.setImageBitmap(null);
			this.userPhoto1.setImageBitmap(null);
			this.userPhoto2.setImageBitmap(null);
			this.userPhoto3.setImageBitmap(null);
			this.userPhoto4.setImageBitmap(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
