/*
 * Slides this layout up and down through translationY: 0 when open, and its full height (or the
 * screen height before layout) when closed. Dragging or tapping the handle views leads to
 * handleReleased, which either snaps the drawer back open or animates it closed and then starts
 * the composer. Every open and close goes through moveTo, which reports each real change to the
 * OnDrawerListener.
 */
package com.velvaza.dibits.drawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.post.PostHomeActivity;
import com.velvaza.dibits.thing2.ToSeeHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 动态页的抽屉：打开时盖住整个页面；下拉或点击顶部的相机手柄时抽屉向下收起，
 * 随后打开发布页(PostHomeActivity，默认类型)。
 */
public class Drawer extends LinearLayout {

	public interface OnDrawerListener {
		void onDrawerOpened(Drawer panel);

		void onDrawerClosed(Drawer panel);

		void onDrawerCloseStart(Drawer panel);
	}

	// 底部Tab栏是否显示(MainActivity维护)
	public static boolean isTabBarShow = true;

	private static final int DURATION = 300;

	private OnDrawerListener listener;
	private boolean isOpen = true;
	/**
	 * True while an animated move runs; the handle ignores touches until it ends.
	 */
	private boolean isAnimating = false;

	// 手柄：背景和相机图标
	private ImageView handleBg;
	private ImageView cameraIcon;

	private final int touchSlop;
	private float downY;
	private boolean isDragging;

	public Drawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handleBg = (ImageView) findViewById(R.id.handle_bg_view);
		cameraIcon = (ImageView) findViewById(R.id.camera_icon);
		OnTouchListener handleListener = new HandleTouchListener();
		if (handleBg != null)
			handleBg.setOnTouchListener(handleListener);
		if (cameraIcon != null)
			cameraIcon.setOnTouchListener(handleListener);
	}

	public void setOnPanelListener(OnDrawerListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open, boolean animate) {
		moveTo(open, animate, false);
	}

	private void moveTo(final boolean open, boolean animate, final boolean toCompose) {
		// Callbacks fire only on a real change, so opening a drawer that is already open reports
		// nothing.
		final boolean changed = open != isOpen;
		isOpen = open;
		if (changed && !open && listener != null)
			listener.onDrawerCloseStart(this);
		int height = getHeight() > 0 ? getHeight() : GlobalVariable._ScreenHeight;
		float target = open ? 0 : height;
		// Cancelling a running slide makes its listener mark itself canceled and skip onMoved, so
		// only the newest move reports. Because the cancel comes before isAnimating is set, the
		// flag ends up true.
		animate().cancel();
		if (!animate) {
			setTranslationY(target);
			onMoved(open, changed, toCompose);
			return;
		}
		isAnimating = true;
		animate().translationY(target).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
			private boolean canceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimating = false;
				if (!canceled)
					onMoved(open, changed, toCompose);
			}
		});
	}

	private void onMoved(boolean open, boolean changed, boolean toCompose) {
		// Only opening makes the handle fully opaque again; a drag fades it, and a close leaves it
		// faded.
		if (open)
			setHandleAlpha(255);
		if (changed && listener != null) {
			if (open)
				listener.onDrawerOpened(this);
			else
				listener.onDrawerClosed(this);
		}
		if (toCompose)
			startComposer();
	}

	private void setHandleAlpha(int alpha) {
		if (handleBg != null)
			handleBg.setAlpha(alpha);
		if (cameraIcon != null)
			cameraIcon.setAlpha(alpha);
	}

	/**
	 * 手柄被拉下或点击：访客先去登录，否则收起抽屉并打开发布页
	 */
	private void handleReleased(boolean dragged) {
		Activity activity = GlobalVariable.getActivity();
		MobclickAgent.onEvent(getContext(), WoulaActivity.UMEventP_Handle,
				dragged ? WoulaActivity.UMLabelHandle_drag : WoulaActivity.UMLabelHandle_click);
		// When this returns true, the drawer snaps back open and the composer is not started.
		if (ToSeeHandler.isToSeeAndHandler(activity)) {
			moveTo(true, true, false);
			return;
		}
		moveTo(false, true, true);
	}

	private void startComposer() {
		try {
			Activity activity = GlobalVariable.getActivity();
			activity.startActivity(new Intent(activity, PostHomeActivity.class));
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private class HandleTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false while closed or animating lets the touch pass through to the view.
			if (!isOpen || isAnimating)
				return false;
			// Computed before the switch; on ACTION_DOWN it uses the previous gesture's downY and
			// goes unused.
			float dy = event.getRawY() - downY;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getRawY();
				isDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Movement within the touch slop still counts as a tap on release.
				if (!isDragging && Math.abs(dy) > touchSlop)
					isDragging = true;
				if (isDragging) {
					// Upward movement is clamped at 0, so the drawer never rises above its open
					// position.
					float offset = Math.max(0, dy);
					setTranslationY(offset);
					int height = Math.max(1, getHeight());
					// The handle fades at twice the rate of the drag and is fully transparent at
					// half the height. With height 800, an offset of 200 gives 255*0.5, which is
					// 127.
					setHandleAlpha((int) (255 * Math.max(0, 1 - offset / height * 2)));
				}
				return true;
			case MotionEvent.ACTION_UP:
				// A tap, or a drag longer than a quarter of the height (200 px at height 800),
				// releases the drawer; a shorter drag springs it back open.
				if (!isDragging)
					handleReleased(false);
				else if (dy > getHeight() / 4)
					handleReleased(true);
				else
					moveTo(true, true, false);
				isDragging = false;
				return true;
			// A cancelled gesture always returns the drawer to open.
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				moveTo(true, true, false);
				return true;
			}
			return false;
		}
	}
}
