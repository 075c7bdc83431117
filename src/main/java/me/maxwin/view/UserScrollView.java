/*
 * A horizontal scroller shows one Item per PostOverview in a row and resizes the items while
 * scrolling, so each item grows from the min size to the max size as the scroll position reaches
 * it. Each scroll change posts a SCROLLING message, which runs doScroll, and pushes back a delayed
 * SCROLLSTOP. When SCROLLSTOP finds the platform scroller finished, found by reflection, backUp
 * snaps the position to a multiple of maxwidth. Touch events set isUp and call scrollStop on
 * release. initUserScrollView must run before scrolling, showAll or hideAll.
 */
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits2.client.entity.post.PostOverview;
import com.loopj.android.image.SmartImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class UserScrollView extends HorizontalScrollView {

	/**
	 * Each Item's button gets this id, and its tag is an ItemType, so one shared click listener
	 * can tell item clicks apart and find their position.
	 */
	public final static int ID_FOR_ITEM = -1234;

	/**
	 * Holds the items in the same order as the layout's children; it is null after an empty or
	 * null list.
	 */
	private Item[] views;
	private LinearLayout layout;

	/**
	 * initUserScrollView replaces these defaults. maxwidth is also the divisor in doScroll and
	 * backUp, so it must not be zero.
	 */
	private int maxwidth = 296;
	private int maxheight = 184;
	private int minwidth = 184;
	private int minheight = 114;

	/**
	 * initScrollerClassMethod fills these handles. If any stays null, isFinished returns
	 * ISFINISHED_UNKNOWN and abortAnimation only prints the error.
	 */
	private Field mScrollerField;
	private Class mScroller;
	private Method isFinished;
	private Method abortAnimation;

	public UserScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserScrollView(Context context) {
		super(context);
	}

	/**
	 * 检查所有的需要反射的方法，是否都已找到
	 * 
	 * @return
	 */
	private boolean isHaveScroller() {
		return (mScrollerField != null && mScroller != null && isFinished != null && abortAnimation != null);
	}

	/**
	 * 检查所有的需要反射的方法，是否有为空的
	 * 
	 * @return
	 */
	private boolean isNotHaveScroller() {
		return (mScrollerField == null || mScroller == null || isFinished == null || abortAnimation == null);
	}

	/** 通过反射查找HorizontalScrollView中的Scroller及其isFinished、abortAnimation方法 */
	private void initScrollerClassMethod() {
		// Searches declared fields first, private ones included, then public fields, for a field
		// whose type name contains "scroller". Once all four handles are set, the guards skip
		// every later candidate.
		try {
			if (isHaveScroller()) {
				return;
			}

			Field[] fields = HorizontalScrollView.class.getDeclaredFields();
			if (isNotHaveScroller() && fields != null) {
				for (Field f : fields) {
					if (isNotHaveScroller() && f.getType().toString().toLowerCase().contains("scroller")) {
						mScrollerField = f;
						mScroller = f.getType();
						// Public methods, inherited ones included, are searched first. The
						// declared-method pass then also finds non-public ones; until both are
						// set, a later match replaces an earlier one.
						Method[] methods = f.getType().getMethods();
						if (methods != null) {
							for (Method m : methods) {
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("isfinished")) {
									isFinished = m;
								}
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("abortanimation")) {
									abortAnimation = m;
								}
							}
						}
						methods = f.getType().getDeclaredMethods();
						if (methods != null) {
							for (Method m : methods) {
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("isfinished")) {
									isFinished = m;
								}
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("abortanimation")) {
									abortAnimation = m;
								}
							}
						}
					}
				}
			}

			fields = HorizontalScrollView.class.getFields();
			if (isNotHaveScroller() && fields != null) {
				for (Field f : fields) {
					if (isNotHaveScroller() && f.getType().toString().toLowerCase().contains("scroller")) {
						mScrollerField = f;
						mScroller = f.getType();

						Method[] methods = f.getType().getMethods();
						if (methods != null) {
							for (Method m : methods) {
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("isfinished")) {
									isFinished = m;
								}
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("abortanimation")) {
									abortAnimation = m;
								}
							}
						}
						methods = f.getType().getDeclaredMethods();
						if (methods != null) {
							for (Method m : methods) {
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("isfinished")) {
									isFinished = m;
								}
								if (isNotHaveScroller() && m.getName().toLowerCase().contains("abortanimation")) {
									abortAnimation = m;
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The toast shows whenever any handle is missing. Scrolling and resizing still work, and
		// the stop handler treats the unknown state as finished.
		if (isNotHaveScroller()) {
			Toast.makeText(getContext(), "横滚动画不支持，很抱歉，请联系我们！", Toast.LENGTH_SHORT).show();
		}
	}

	public final static int SCROLLING = 0x001;
	public final static int SCROLLSTOP = 0x000;
	/**
	 * The three results of isFinished(); the SCROLLSTOP handler treats ISFINISHED_UNKNOWN like
	 * ISFINISHED_TRUE.
	 */
	private final static int ISFINISHED_TRUE = 1;
	private final static int ISFINISHED_FALSE = 0;
	private final static int ISFINISHED_UNKNOWN = -1;

	/**
	 * Calls the scroller's isFinished on this view's scroller object. Any failure, including null
	 * handles, gives ISFINISHED_UNKNOWN instead of throwing.
	 */
	public int isFinished() {
		int i = ISFINISHED_FALSE;
		try {
			mScrollerField.setAccessible(true);
			isFinished.setAccessible(true);
			boolean isf = (Boolean) isFinished.invoke(mScrollerField.get(this));
			i = isf ? ISFINISHED_TRUE : ISFINISHED_FALSE;
		} catch (Throwable e) {
			e.printStackTrace();
			i = ISFINISHED_UNKNOWN;
		}
		return i;
	}

	/**
	 * Stops any running fling before backUp reads getScrollX, so the snap starts from a fixed
	 * position.
	 */
	public void abortAnimation() {
		try {
			mScrollerField.setAccessible(true);
			abortAnimation.setAccessible(true);
			abortAnimation.invoke(mScrollerField.get(this));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets onScrollChanged act. It is set only when a non-empty list is given.
	 */
	private boolean willScroll = false;

	/**
	 * 初始化
	 * 
	 * @param itemType
	 *            用户信息类型 0:用户拥有信息 or 1:用户想要信息
	 * @param overview
	 *            信息集合
	 * @param clickListener
	 *            用户点击事件
	 * @param maxwidth
	 *            中心状态时,Item视图最大的长度
	 * @param minwidth
	 *            拖放状态时,两边Item视图最小的长度
	 * @param maxheight
	 *            中心状态时,Item视图最大的高度
	 * @param minheight
	 *            拖放状态时,两边Item视图最小的高度
	 */
	public void initUserScrollView(int itemType, List<PostOverview> overview, View.OnClickListener clickListener, int maxwidth, int maxheight, int minwidth, int minheight) {
		// Runs on every call but returns early once every reflection handle has been found.
		initScrollerClassMethod();

		// The sizes must be stored before the doScroll(0) call below uses them.
		this.maxwidth = maxwidth;
		this.maxheight = maxheight;
		this.minwidth = minwidth;
		this.minheight = minheight;
		try {
			if (overview != null && overview.size() > 0) {
				// 启用滚动时的效果处理
				willScroll = true;
				// 启用视图元素的平滑滚动
				setSmoothScrollingEnabled(true);
				// 触摸事件
				setOnTouchListener(this.touchListener);
				// 去掉滚动条
				setHorizontalScrollBarEnabled(false);
				// 移除所有视图 && 添加视图
				if (layout == null) {
					// The row is created once and reused; later calls only clear its children.
					layout = new LinearLayout(getContext());
					layout.setOrientation(LinearLayout.HORIZONTAL);
					addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				}
				layout.removeAllViews();
				// 利用overview创建Item
				int size = overview.size();
				views = new Item[size];
				Item item = null;
				for (int i = 0; i < size; i++) {
					// ItemType records the type and the list position, which become the button's
					// tag.
					item = new Item(getContext(), overview.get(i), clickListener, new ItemType(itemType, i));
					// Items start at min size. LinearLayout turns these params into its own
					// LayoutParams type when the view is added, which is what lets doScroll cast
					// them.
					layout.addView(item, new RelativeLayout.LayoutParams(minwidth, minheight));
					views[i] = item;
				}

				// 初始化item的大小
				doScroll(0);

			} else {
				// With no items, showAll and hideAll hit a NullPointerException, which they catch
				// and print.
				views = null;
				// 移除所有视图
				if (layout != null) {
					if (layout.getParent() != null) {
						removeView(this.layout);
					}
					layout = null;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示所有视图
	 */
	public void showAll() {
		try {
			// Images load only on request; show() passes the stored photo URL to the image view.
			for (Item v : views) {
				v.show();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏所有视图
	 */
	public void hideAll() {
		try {
			// hide() clears each bitmap, which frees image memory while the images are not shown.
			for (Item v : views) {
				v.hide();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 单个Item视图：图片、点击按钮和名称
	private class Item extends RelativeLayout {
		private SmartImageView imageView;

		public Item(Context context, final PostOverview postOverview, final View.OnClickListener clickListener, ItemType itemType) {
			super(context);
			try {
				imageView = new SmartImageView(context);
				imageView.setShowAnimation(true);
				// The PostOverview kept as the tag is how show() later finds the photo URL.
				imageView.setTag(postOverview);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, (LayoutParams.FILL_PARENT));
				params.topMargin = 10;
				params.bottomMargin = 14;
				params.leftMargin = 10;
				params.rightMargin = 10;
				addView(imageView, params);

				// 点击按钮
				Button button = new Button(context);
				button.setTag(itemType);
				button.setId(ID_FOR_ITEM);
				button.setOnClickListener(clickListener);
				button.setBackgroundResource(R.drawable.userpage_photo);

				// The button fills the whole item, so a tap anywhere on it reaches the shared
				// click listener.
				LayoutParams params1 = new LayoutParams(LayoutParams.FILL_PARENT, (LayoutParams.FILL_PARENT));
				addView(button, params1);

				// 显示名称
				TextView textView = new TextView(context);
				textView.setSingleLine(true);
				textView.setShadowLayer(3.0f, 1.0f, 3.0f, Color.BLACK);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(16.0f);
				textView.setText(postOverview.getThingName());
				LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, (LayoutParams.WRAP_CONTENT));
				params2.addRule(ALIGN_PARENT_BOTTOM);

				params2.topMargin = 10;
				params2.bottomMargin = 14;
				params2.leftMargin = 14;
				params2.rightMargin = 14;
				addView(textView, params2);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// 显示Item视图
		private void show() {
			try {
				PostOverview postOverview = (PostOverview) imageView.getTag();
				imageView.setImageUrl(postOverview.getPhotoURL());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// 隐藏Item视图
		private void hide() {
			try {
				imageView.setImageBitmap(null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/** 滚动过程中的效果处理 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (willScroll) {
			// Negative positions from overscroll are clamped to 0 before resizing.
			scrolling(l < 0 ? 0 : l);
		}
	}

	/**
	 * tmpL is the position the last snap started from, offset is the last snap target, and isUp is
	 * false while a finger is down or moving.
	 */
	private int tmpL = -1;
	private int offset = Integer.MIN_VALUE;
	private boolean isUp = true;

	/**
	 * 滚动过程中的效果处理
	 * 
	 * @param x
	 */
	private void doScroll(int x) {
		try {
			// Example with maxwidth 296, maxheight 184, minwidth 184, minheight 114 and x = 370:
			// index is 1 and dw is 74. Items 0 and 1 get max size, and items from 3 on get min
			// size. Item 2 has dx = 0.25, so its width is 184 + 28 = 212 and its height is 114 +
			// (int) 17.5 = 131.
			int index = x / maxwidth;
			int dw = x - maxwidth * index;

			LinearLayout.LayoutParams params = null;

			// 修改index前的View的大小
			for (int i = 0; i <= index; i++) {
				View v = views[i];
				params = (LinearLayout.LayoutParams) v.getLayoutParams();

				if (params.width != maxwidth) {
					params.width = maxwidth;
					params.height = maxheight;
					v.setLayoutParams(params);
				}
			}

			// 修改index后的View的大小
			for (int i = index + 2; i < views.length; i++) {
				View v = views[i];
				params = (LinearLayout.LayoutParams) v.getLayoutParams();
				if (params.width != minwidth) {
					params.width = minwidth;
					params.height = minheight;
					v.setLayoutParams(params);
				}
			}

			// 修改index当前View的大小
			if ((index + 1) >= views.length) return;
			double dx = dw * 1.0 / (maxwidth * 1.0);
			View v = views[index + 1];
			params = (LinearLayout.LayoutParams) v.getLayoutParams();
			int tmpw = minwidth + (int) ((maxwidth - minwidth) * dx);
			// Layout params are reset only when the width changes, which avoids a new layout pass
			// on every scroll tick.
			if (params.width != tmpw) {
				params.width = tmpw;
				params.height = minheight + (int) ((maxheight - minheight) * dx);
				v.setLayoutParams(params);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 还原
	 * 
	 * @param x
	 */
	private void backUp(int x) {
		try {
			// Snaps only after the finger lifts, and not twice from the same start position. The
			// scroll changes caused by smoothScrollTo end at x == offset, where no further snap is
			// started.
			if (tmpL != x && isUp) { // 防止多次滚到以便,并且是在不滑动的状态
				int index = x / maxwidth;
				int dw = x - maxwidth * index;

				// Rounds to the nearest item edge. With maxwidth 296 and x = 450, dw is 154, which
				// is more than 148, so offset is 592; with x = 400, dw is 104, so offset is 296.
				if (dw > maxwidth / 2) {
					offset = maxwidth * index + maxwidth;
				} else {
					offset = maxwidth * index;
				}
				if (x != offset) {
					tmpL = x;
					smoothScrollTo(offset, getScrollY());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/** 该方法用于监听用户是否滑动停止 */
	private OnTouchListener touchListener = new OnTouchListener() {
		// Returning false lets HorizontalScrollView still handle the touch itself.
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						isUp = false;
						break;
					default:
						isUp = true;
						break;
				}

				// Both a release and a cancel start the stop check.
				if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					scrollStop();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	/**
	 * The debounce time for SCROLLSTOP, and the interval between checks while a fling is still
	 * running.
	 */
	private static final long delayMillis = 50;

	/** 处理用户滑动相关的方法 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case SCROLLING:
						doScroll(msg.arg1);
						break;
					case SCROLLSTOP:
						handler.removeMessages(SCROLLSTOP);
						int x = -1;
						int isf = isFinished();
						// When the scroller is done or its state is unknown, the view snaps.
						// Otherwise the same check is sent again after 50 ms until the scroller
						// finishes.
						if (isf == ISFINISHED_TRUE || isf == ISFINISHED_UNKNOWN) {
							abortAnimation();

							x = getScrollX();
							if (x < 0) x = 0;

							backUp(x);

							handler.removeMessages(SCROLLSTOP);
						} else {
							handler.removeMessages(SCROLLSTOP);
							handler.sendEmptyMessageDelayed(SCROLLSTOP, delayMillis);
						}
						break;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 用户滑动停止时的效果处理
	 */
	public void scrollStop() {
		try {
			// Replaces any pending stop check with an immediate one.
			handler.removeMessages(SCROLLSTOP);
			handler.sendEmptyMessage(SCROLLSTOP);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滚动过程中的效果处理
	 * 
	 * @param x
	 */
	public void scrolling(int x) {
		try {
			// Each scroll change resizes the items right away and delays the stop check, so
			// SCROLLSTOP runs only 50 ms after the last scroll change.
			handler.removeMessages(SCROLLSTOP);
			// The scroll position goes in arg1, which doScroll reads; arg2 is not read.
			handler.obtainMessage(SCROLLING, x, x).sendToTarget();

			handler.removeMessages(SCROLLSTOP);
			handler.sendEmptyMessageDelayed(SCROLLSTOP, delayMillis);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Item点击按钮的Tag，记录类型和位置
	 * 
	 */
	public static class ItemType {
		// 只能同时支持两种类型，因为设计的类型只有两种
		public final static int HAVE = 0; // 有↑
		public final static int WANT = 1; // 要↓
		/**
		 * Stored as given; the constructor does not check it against HAVE and WANT.
		 */
		public int type; // 类型 {HAVE = 0, WANT = 1}
		public int index; // Item视图位置

		public ItemType(int type, int index) {
			this.type = type;
			this.index = index;
		}
	}

}
