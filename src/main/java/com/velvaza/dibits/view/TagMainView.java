/*
 * Hosts the tag screen in one container. The constructor inflates the layout and shows the tag
 * view. switchToDetail replaces whatever the container holds with a freshly loaded tag detail,
 * passing along the given animation.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;

public class TagMainView extends BaseView {

	private LinearLayout mainLL;
	private TagView tagView;
	private TagDetail tagDetail;

	public TagMainView() {
		View v = GlobalVariable.getActivity().getLayoutInflater()
				.inflate(R.layout.tagmainview, null);
		mainLL = (LinearLayout) v.findViewById(R.id.ll);
		setView(v);
		tagView = new TagView(this);
		tagView.load();
		mainLL.addView(tagView.getContentView());
	}

	public void switchToDetail(Animation moveTB) {
		mainLL.removeAllViews();
		tagDetail = new TagDetail(moveTB);
		tagDetail.load();
		mainLL.addView(tagDetail.getContentView());
	}
	
}
