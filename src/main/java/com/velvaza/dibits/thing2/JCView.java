/*
 * Shows a full-screen, five-page image guide in a PopupWindow over a LoadingActivity. The view
 * fades in and then hides the activity's new_cover view. Only the last page's image responds to
 * taps. Tapping it fades the guide out, hides its background and pager, and dismisses the popup.
 * The dismiss listener set in show then calls activity.toLogin(). The inner APIHandler reacts to
 * API_ADD_BUY_LINK results by showing toasts and dismissing the same popup.
 */
package com.velvaza.dibits.thing2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvaza.dibits.LoadingActivity;
import com.velvaza.dibits.R;
import com.velvaza.dibits.data.WoulaAPI;

public class JCView extends RelativeLayout implements View.OnClickListener {

    private LoadingActivity activity;
    private ViewPager jcPager;
    /**
     * The array order is the page order, and its length sets the adapter's page count. The last
     * entry's page is the one that closes the guide.
     */
    private int[] rids = {
            R.drawable.jc_1,
            R.drawable.jc_2,
            R.drawable.jc_3,
            R.drawable.jc_4,
            R.drawable.jc_5
    };
    /**
     * Created with the view but attached to the pager only in initData.
     */
    private JCPagerAdapter jcPagerAdapter = new JCPagerAdapter();
    /**
     * Null until show calls setPopupWindow after the popup is displayed, so onClick checks it
     * before dismissing.
     */
    private PopupWindow popupWindow;

    public JCView(Context context) {
        super(context);
    }

    public JCView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JCView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run after inflation because it looks up jcPager among this view's children.
     */
    public void initData(LoadingActivity activity) {
        try {
            this.activity = activity;
            jcPager = (ViewPager) findViewById(R.id.jcPager);
            jcPager.setAdapter(jcPagerAdapter);

            // Fades the guide from fully transparent to opaque over 450 ms.
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(450);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The activity's new_cover view stays in place until the fade-in completes,
                    // and is hidden only then.
                    activity.findViewById(R.id.new_cover).setVisibility(GONE);
                }
            });
            startAnimation(animation);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the last page's image has this listener, so R.id.jc clicks arrive only from
            // that page.
            switch (v.getId()) {
                case R.id.jc: {
                    // The reverse fade, from opaque to transparent over 450 ms, before the guide
                    // is closed.
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(450);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            findViewById(R.id.jcbg).setVisibility(GONE);
                            jcPager.setVisibility(View.GONE);
                            if (popupWindow != null) {
                                // Dismissing fires the listener set in show, which sends the
                                // activity to toLogin.
                                popupWindow.dismiss();
                            }
                        }
                    });
                    startAnimation(animation);
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Builds one page from jc_item_view. If inflation or lookup throws, it returns an empty View
     * so the pager still gets a page for that position.
     */
    private View popView(int position) {
        View view = null;
        try {
            view = activity.getLayoutInflater().inflate(R.layout.jc_item_view, null);
            ImageView v = (ImageView) view.findViewById(R.id.jc);
            // The pager asks for positions 0 to rids.length - 1, so this index stays in range.
            v.setImageResource(rids[position]);
            // Only the last page closes the guide on tap
            if (position == rids.length - 1) {
                v.setOnClickListener(this);
            }
        } catch (Throwable e) {
            view = new View(activity);
            e.printStackTrace();
        }
        return view;
    }

    public static void show(final LoadingActivity activity, View parent) {
        try {
            // Reads the full display size, so the popup covers the whole screen.
            final int w = activity.getWindowManager().getDefaultDisplay().getWidth();
            final int h = activity.getWindowManager().getDefaultDisplay().getHeight();
            final JCView jcView = (JCView) activity.getLayoutInflater().inflate(R.layout.jc_view, null);
            jcView.initData(activity);
            final PopupWindow popupWindow = new PopupWindow(jcView, w, h);
            // A background drawable, outside touchability and focus are set together so the popup
            // can take focus and react to touches outside its content.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            // Anchored at the top of the parent's window with no offset.
            popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
            // Any dismissal, including the one from the last page, ends in a call to toLogin.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Log.e("woula", "onDismiss: ");
                    if (activity != null) {
                        activity.toLogin();
                    }
                }
            });
            jcView.setPopupWindow(popupWindow);
            // Returns true for every key event, so keys reaching this view are consumed after
            // being logged.
            jcView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.e("woula", "keyCode: " + keyCode);
                    return true;
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    private class JCPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return rids.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View v = null;
            try {
                v = popView(position);
                ((ViewPager) container).addView(v);
            } catch (Throwable e) {
                // On failure, an empty View is added so the key returned still matches a child of
                // the pager.
                v = new View(activity);
                ((ViewPager) container).addView(v);
                e.printStackTrace();
            }
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable container, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager has no adapter state to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }

    /**
     * Request code matched by the handler's switches.
     */
    public static final int API_ADD_BUY_LINK = 2;

    public class APIHandler extends WoulaAPI {

        /**
         * The API_ADD_BUY_LINK case does no work, so this returns null. apiError is set only if
         * the switch itself throws.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                switch (api) {
                    case API_ADD_BUY_LINK: {
                        break;
                    }
                }
            } catch (Throwable throwable) {
                apiError = throwable;
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        public void apiSuccess() {
            try {
                switch (api) {
                    case API_ADD_BUY_LINK: {
                        Toast.makeText(activity, "连接已添加，等待审核中。", Toast.LENGTH_SHORT).show();
                        // Dismissing the popup also triggers the toLogin call from the dismiss
                        // listener.
                        popupWindow.dismiss();
                        break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void apiFail() {
            // Runs WoulaAPI's own failure handling before showing this toast.
            super.apiFail();
            try {
                switch (api) {
                    case API_ADD_BUY_LINK: {
                        Toast.makeText(activity, "连接添加失败，请重试，很抱歉！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
