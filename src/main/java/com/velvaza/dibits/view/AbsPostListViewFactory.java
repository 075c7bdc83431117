/*
 * Supplies a list generator that turns a cached list of posts with replies into rows built from
 * the onepost layout, leaving the touch listener to subclasses. getServerListData fills the shared
 * data field from the news feed cache when fromPage is 1. genView then reads that field by
 * position, inflates or reuses a row, binds the widget fields with init, writes the post's text
 * through setData, and makes the publisher's icon and name open UserActivity. The generator's
 * widget fields are reassigned on every genView call, so they refer only to the row currently
 * being built.
 */
package com.velvaza.dibits.view;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.pool.NewsFeedCache;
import com.velvaza.dibits.cache.viewdata.PostData;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.User.UserActivity;
import com.velvaza.dibits2.client.entity.post.PostWithReply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.ArrayList;

public abstract class AbsPostListViewFactory extends AbsListViewFactory {

	/**
	 * Chooses the source in getServerListData; only 1 loads friends' posts, and any other value
	 * leaves data as it was.
	 */
	int fromPage;
	int firstItem = 0;
	/**
	 * Stays null until getServerListData loads it; while it is null, genView returns convertView
	 * unchanged.
	 */
	ArrayList<PostWithReply> data;

	/**
	 * Handed to setListData by getLocalListData; it starts empty and nothing here adds to it.
	 */
	protected ArrayList<PostData> testPic = new ArrayList<PostData>();

	@Override
	protected IListGenerator createListGenerator() {
		return new IListGenerator() {
			private TextView userName;
			private TextView activityName;
			private TextView thingName;
			private TextView postContent;
			private Button reWant;
			private Button reHave;

			private ImageView ihoriw;


			private ImageView userIcon;
			private ImageView postPic;
			private ImageView replyUserIcon1;
			private ImageView replyUserIcon2;
			private ImageView replyUserIcon3;
			private TextView replyUserContent1;
			private TextView replyUserContent2;
			private TextView replyUserContent3;
			
			@Override
			public void setOnListListener() {
				// The listener comes from the subclass's createOnTouchListener.
				getListView().setOnTouchListener(createOnTouchListener());
			}

			@Override
			public void getServerListData() {
				switch (fromPage) {
				case 1:
					// Uses the current user's ID, email and password, and replaces any earlier
					// list.
					data = NewsFeedCache
							.getInstance()
							.getFriendsPosts(
									UserAgent.getCurrentUser().getID(),
									UserAgent.getCurrentUser().getEmail(),
									UserAgent.getCurrentUser().getPWD());
					break;
				default:
					break;
				}
			}

			@Override
			public void getLocalListData() {
				setListData(testPic);
			}

			@Override
			public View genView(final int position, View convertView) {
				// When there is no post for this position, no binding happens and convertView is
				// returned as given, which may be null.
				if (data != null&&data.get(position)!=null) {
					PostWithReply post = data.get(position);
					// A new row is inflated only when the list has no recycled view to reuse.
					if (convertView == null) {
						convertView = BaseView.getLayoutInflater().inflate(
								R.layout.onepost, null);
					}
					// bind the widget fields to the view being filled, also when it is recycled
					init(convertView);
					// Must follow init, because it writes into the fields that init just pointed
					// at this row.
					setData(post);
					// Each bind installs a new listener that captures this row's post, so a
					// recycled row opens the profile of the post it now shows.
					OnClickListener goUserProfile = new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									GlobalVariable.getActivity(),
									UserActivity.class);
							// Passes the publisher's ID under the key userId.
							intent.putExtra("userId", post.getPublisher().getID());
							GlobalVariable.getActivity().startActivity(intent);
						}
					};
					userIcon.setOnClickListener(goUserProfile);
					userName.setOnClickListener(goUserProfile);

					OnClickListener goPicDetail = new OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					};

					// 點擊單一個post的事件
					postPic.setOnClickListener(goPicDetail);
				}
				return convertView;

			}

			private void init(View convertView) {
				userName = (TextView) convertView
						.findViewById(R.id.onepost_username);
				userIcon = (ImageView) convertView
						.findViewById(R.id.onepost_usericon);
				ihoriw = (ImageView) convertView
						.findViewById(R.id.onepost_tag_ihoriw);
				postPic = (ImageView) convertView
						.findViewById(R.id.onepost_pic);
				activityName = (TextView) convertView
						.findViewById(R.id.onepost_text_above);
				thingName = (TextView) convertView
						.findViewById(R.id.onepost_text_bottom);
				postContent = (TextView) convertView
						.findViewById(R.id.onepost_postcontent);
				reWant = (Button) convertView.findViewById(R.id.onepost_rewant);
				reHave = (Button) convertView.findViewById(R.id.onepost_rehave);
				replyUserIcon1 = (ImageView) convertView
						.findViewById(R.id.onepost_reply_usericon_1);
				replyUserContent1 = (TextView) convertView
						.findViewById(R.id.onepost_reply_content_1);
				replyUserIcon2 = (ImageView) convertView
						.findViewById(R.id.onepost_reply_usericon_2);
				replyUserContent2 = (TextView) convertView
						.findViewById(R.id.onepost_reply_content_2);
				replyUserIcon3 = (ImageView) convertView
						.findViewById(R.id.onepost_reply_usericon_3);
				replyUserContent3 = (TextView) convertView
						.findViewById(R.id.onepost_reply_content_3);

			}

			private void setData(PostWithReply post) {
				// Types 1100 and 1200 also fill the event name, while 2100 and 2200 leave
				// activityName alone; any other type writes nothing.
				if (post.getType().shortValue() == 1100
						|| post.getType().shortValue() == 1200
						) {
					try {
						userName.setText(post.getPublisher().getUserName());
						// The event is optional, and the empty string clears any name left on a
						// recycled row.
						if (post.getEvent() != null) {
							activityName.setText(post.getEvent()
									.getEventName());
						} else {
							activityName.setText("");
						}
						thingName.setText(post.getThing().getThingName());
						postContent.setText(post.getContent());
					} catch (DibitsExceptionC e) {
						e.printStackTrace();
					}
				} else if (post.getType().shortValue() == 2100
						|| post.getType().shortValue() == 2200) {
					userName.setText(post.getPublisher().getUserName());
					thingName.setText(post.getThing().getThingName());
					postContent.setText(post.getContent());
				}
			}

		};

	}

	/**
	 * Attached to the list in setOnListListener.
	 */
	protected abstract OnTouchListener createOnTouchListener();

	/**
	 * Only logs changes of scroll state; onScroll does nothing.
	 */
	protected OnScrollListener createOnScrollListener() {
		return new OnScrollListener() {
			@Override
			public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
				Log.i("scroll", "state" + scrollState);

			}

			@Override
			public void onScroll(android.widget.AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};
	}

}
