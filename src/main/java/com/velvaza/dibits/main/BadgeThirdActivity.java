/*
 * Shows one badge: onCreate reads the badgeId extra, and init finds the picture, info text and
 * button, sets the icon as the picture and prefixes the info text with the badge id.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;

public class BadgeThirdActivity extends DibitsActivity {

	ImageView badgePic;
	TextView badgeInfo;
	Button useBadge;
	private int badgeId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityview_badge_third);
		try {
			// Only an intent with no extras leads to the R.drawable.icon resource id here; a
			// missing key gives 0 from getInt.
			badgeId = this.getIntent().getExtras().getInt("badgeId");						
		} catch (NullPointerException e) {
			badgeId = R.drawable.icon;
		}
		init();
	}

	private void init() {
		badgePic = (ImageView) findViewById(R.id.badge_third_pic);
		badgeInfo = (TextView) findViewById(R.id.badge_third_info);
		useBadge = (Button) findViewById(R.id.badge_third_usebutton);
		badgePic.setImageDrawable(getResources().getDrawable(R.drawable.icon));
		// The label and id go in front of whatever text the layout already holds.
		badgeInfo.setText("勋章：" + badgeId +" "+badgeInfo.getText());
	}

	@Override
	protected void doTaskInBackground() {

	}

	@Override
	protected void doAfterTaskComplete() {

	}
}
