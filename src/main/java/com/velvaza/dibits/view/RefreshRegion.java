/*
 * Holds a pull-to-refresh header inflated from a layout that must contain `op_pic`, `op_text` and
 * `op_progess`. Two public runnables switch the arrow and text between the "pull" and "release"
 * states by rotating the arrow. `showRefreshProgress` swaps the arrow for the spinner,
 * `setVisibility` restores the arrow and hides the spinner, and `initViewState` resets the arrow
 * image and text.
 */
package com.velvaza.dibits.view;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvaza.dibits.R;

public class RefreshRegion {
	private final String OP_STEP1 = "pull to refresh";
	private final String OP_STEP2 = "release to refresh";
	private final String LOADING = "on loading ...";

	private View mView;

	private ImageView mOpPic;
	private TextView mOpText;
	private ProgressBar mOpProgress;

	private Animation mAni_CommitRefresh;
	private Animation mAni_CancelRefresh;

	public Runnable toPullRunnable = new Runnable() {
		public void run() {
			mOpText.setText(OP_STEP1);
			mOpPic.startAnimation(mAni_CancelRefresh);
		}
	};

	public Runnable toReleaseRunnable = new Runnable() {
		public void run() {
			// Fill-after keeps the arrow in its rotated pose once the animation ends, until
			// `showRefreshProgress` clears the flag.
			mAni_CommitRefresh.setFillAfter(true);
			mOpText.setText(OP_STEP2);
			mOpPic.startAnimation(mAni_CommitRefresh);
		}
	};

	public RefreshRegion(Activity context) {
		this(context, R.layout.refresh_view_default);
	}
	/**
	 * @param context Activity Context
	 * @param layoutSrc Your custom layout.
	 */
	public RefreshRegion(Activity context, int layoutSrc) {
		// Inflating with a null parent means layout params from the root element are not applied
		// until the view is added somewhere.
		this.mView = context.getLayoutInflater().inflate(layoutSrc, null);
		mOpPic = (ImageView) mView.findViewById(R.id.op_pic);
		mOpText = (TextView) mView.findViewById(R.id.op_text);
		mOpProgress = (ProgressBar) mView.findViewById(R.id.op_progess);

		mAni_CommitRefresh = AnimationUtils.loadAnimation(context,
				R.anim.rotate_clockwise_180);
		mAni_CancelRefresh = AnimationUtils.loadAnimation(context,
				R.anim.rotate_anticlockwise_180_negative);
	}

	public View getView() {
		return mView;
	}

	public void showRefreshProgress() {
		mOpProgress.setVisibility(View.VISIBLE);
		mOpPic.setVisibility(View.GONE);
		// Clearing fill-after stops the rotated arrow pose from persisting once the arrow is shown
		// again by `setVisibility`.
		mAni_CommitRefresh.setFillAfter(false);
		mOpText.setText(LOADING);
	}

	public void setVisibility(int mode) {
		mView.setVisibility(mode);
		// Whatever mode is applied to the whole region, the inner state is reset to arrow shown
		// and spinner gone.
		mOpPic.setVisibility(View.VISIBLE);
		mOpProgress.setVisibility(View.GONE);
	}

	public boolean ifVisible() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public int getViewHeight() {
		return mView.getHeight();
	}
	
	public void initViewState() {
		mOpPic.setImageResource(R.drawable.arrow_down);		
		mOpText.setText(OP_STEP1);	
	}
}
