// Stand-in for Maxwin's XListView (me.maxwin.view): the pull-to-refresh header.
package me.maxwin.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvaza.dibits.R;

public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private ProgressBar mProgressBar;
	private int mState = STATE_NORMAL;
	private String mNormalText = "下拉刷新";
	private String mReadyText = "松开刷新数据";
	private String mRefreshingText = "正在加载...";

	public XListViewHeader(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		// 初始时高度为0, 随下拉而变高
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
	}

	public void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText(mReadyText);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(mRefreshingText);
			break;
		default:
			mHintTextView.setText(mNormalText);
			break;
		}
	}

	void setHintTexts(String normal, String ready, String refreshing) {
		mNormalText = normal;
		mReadyText = ready;
		mRefreshingText = refreshing;
		setState(mState);
	}

	public void setVisiableHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}
}
