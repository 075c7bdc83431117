/*
 * Shows three grids of badges: new, open and closed. onCreate reads the userId extra, finds the
 * three GridViews and then calls RunTask from DibitsActivity. doTaskInBackground fills each of
 * three lists with eight ImageViews, each with a fixed background drawable per list, and
 * doAfterTaskComplete attaches one adapter per grid. Each adapter returns the prebuilt ImageView
 * at the requested position and gives it a ToBadgeThirdListerner carrying that position.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velvaza.dibits.Listener.ToBadgeThirdListerner;
import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;

import java.util.ArrayList;

public class BadgeSecondaryActivity extends DibitsActivity {

	GridView newbadge;
	GridView openbadge;
	GridView closebadge;
	int userId;
	ArrayList<ImageView> newbadgeData = new ArrayList<ImageView>();
	ArrayList<ImageView> openbadgeData = new ArrayList<ImageView>();
	ArrayList<ImageView> closebadgeData = new ArrayList<ImageView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// getExtras is null when the intent has no extras; the resulting NullPointerException
			// sets userId to 0. A missing key also gives 0 from getInt.
			userId = this.getIntent().getExtras().getInt("userId");
		} catch (NullPointerException e) {
			userId = 0;
		}
		setContentView(R.layout.activityview_badge_secondary);
		newbadge = (GridView) findViewById(R.id.badge_secondary_newbadge);
		openbadge = (GridView) findViewById(R.id.badge_secondary_openbadge);
		closebadge = (GridView) findViewById(R.id.badge_secondary_closebadge);
		// RunTask comes after the grids are found because doAfterTaskComplete sets adapters on
		// them.
		super.RunTask();

	}

	@Override
	protected void doTaskInBackground() {
		// Eight views per list give each grid eight cells; every ImageView is built with this
		// activity as its context.
		for (int i = 0; i < 8; i++) {
			ImageView im = new ImageView(this);
			im.setBackgroundResource(R.drawable.weibo);
			newbadgeData.add(im);
		}
		for (int i = 0; i < 8; i++) {
			ImageView im = new ImageView(this);
			im.setBackgroundResource(R.drawable.qqweibo);
			openbadgeData.add(im);
		}
		for (int i = 0; i < 8; i++) {
			ImageView im = new ImageView(this);
			im.setBackgroundResource(R.drawable.douban);
			closebadgeData.add(im);
		}
	}

	@Override
	protected void doAfterTaskComplete() {
		newbadge.setAdapter(new NewBadgeAdapter());
		openbadge.setAdapter(new OpenBadgeAdapter());
		closebadge.setAdapter(new CloseBadgeAdapter());
	}

	public class NewBadgeAdapter extends BaseAdapter {
		/**
		 * Whatever the convertView branch produces, the view returned is the prebuilt element at
		 * position in newbadgeData; only this grid also sets default_user150 as the image drawn
		 * over the background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView im;
			if (convertView == null) {
				im = new ImageView(BadgeSecondaryActivity.this);
				im.setScaleType(ImageView.ScaleType.FIT_CENTER);
				im.setLayoutParams(new AbsListView.LayoutParams(50, 50));
			} else {
				im = (ImageView) convertView;
			}

			im = newbadgeData.get(position);
			im.setImageDrawable(getResources().getDrawable(
					R.drawable.default_user150));
			// The listener gets the same position used to index newbadgeData.
			im.setOnClickListener(new ToBadgeThirdListerner(position));
			return im;
		}

		/**
		 * Eight after doTaskInBackground has filled the list, zero before.
		 */
		public final int getCount() {
			return newbadgeData.size();
		}

		public final Object getItem(int position) {
			return newbadgeData.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}
	}

	public class OpenBadgeAdapter extends BaseAdapter {
		/**
		 * Works like the new-badge adapter over openbadgeData but keeps each view's background
		 * without setting an image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView im;
			if (convertView == null) {
				im = new ImageView(BadgeSecondaryActivity.this);
				im.setScaleType(ImageView.ScaleType.FIT_CENTER);
				im.setLayoutParams(new AbsListView.LayoutParams(50, 50));

			} else {
				im = (ImageView) convertView;
			}

			im = openbadgeData.get(position);
			im.setOnClickListener(new ToBadgeThirdListerner(position));
			return im;
		}

		public final int getCount() {
			return openbadgeData.size();
		}

		public final Object getItem(int position) {
			return openbadgeData.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}
	}

	public class CloseBadgeAdapter extends BaseAdapter {
		/**
		 * Works like the open-badge adapter over closebadgeData.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView im;
			if (convertView == null) {
				im = new ImageView(BadgeSecondaryActivity.this);
				im.setScaleType(ImageView.ScaleType.FIT_CENTER);
				im.setLayoutParams(new AbsListView.LayoutParams(50, 50));
			} else {
				im = (ImageView) convertView;
			}

			im = closebadgeData.get(position);
			im.setOnClickListener(new ToBadgeThirdListerner(position));
			return im;
		}

		public final int getCount() {
			return closebadgeData.size();
		}

		public final Object getItem(int position) {
			return closebadgeData.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}
	}
}
