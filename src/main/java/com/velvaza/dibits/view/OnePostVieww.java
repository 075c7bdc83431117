/*
 * Assembles a post page around one ListView: the post and the row of re-post avatars go in as
 * headers, OnePost's adapter supplies the replies, and an optional footer asks OnePost for more.
 * Each time the adapter reports a change, the footer is reset out of its loading state, and
 * removeListFooter takes the footer away. openAlertDialog opens the reply dialog for the post
 * given to setData.
 */
package com.velvaza.dibits.view;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.OnePost;
import com.velvaza.dibits.main.ToLoadMoreView;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.entity.post.PostWithDetailUser;

import java.util.HashMap;

/**
 * Page of main.OnePost: the post as the list header, the row of re-post avatars, then the replies and a load-more footer
 */
public class OnePostVieww extends BaseLinearLayoutView {

	private ListView listView;
	private ToLoadMoreView loadMoreView;
	private PostWithDetailUser post;

	public OnePostVieww(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> properties = new HashMap<String, ViewProperty>();
		properties.put("listView", new ViewProperty(false));
		return properties;
	}

	public void setData(PostWithDetailUser post) {
		this.post = post;
	}

	public void setListPostView(FriendsListViewItem postView) {
		postView.setOnePostView(this);
		listView.addHeaderView(postView);
	}

	public void setListSimpleReplyView(HorizontalScrollView simpleReplyView) {
		listView.addHeaderView(simpleReplyView);
	}

	public void setadapter(OnePost.OnePostAdapter adapter) {
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (loadMoreView != null) {
					// The footer is reset with false on every data change; loadMoreView is null
					// before addFooterView and after removeListFooter, and in those cases the
					// observer does nothing.
					loadMoreView.initData(false);
				}
			}
		});
		listView.setAdapter(adapter);
	}

	public void addFooterView() {
		loadMoreView = new ToLoadMoreView(GlobalVariable.getLayoutInflater(), new ToLoadMoreView.ToLoadingMore() {
			@Override
			public void loadMore(View view) {
				((OnePost) getContext()).loadMore();
			}
		}, false, 0);
		listView.addFooterView(loadMoreView.getView());
	}

	public void removeListFooter() {
		if (loadMoreView != null) {
			listView.removeFooterView(loadMoreView.getView());
			// Nulling the field stops the data observer from touching the removed footer and lets
			// addFooterView add a new one.
			loadMoreView = null;
		}
	}

	/**
	 * Dialog to reply to the post itself
	 */
	public void openAlertDialog() {
		// Nothing opens until setData has given a post.
		if (post == null) {
			return;
		}
		Dialog dialog = new Dialog(GlobalVariable.getActivity(), R.style.onePostDialog);
		// Pins the dialog to the top of the screen, while R.style.onePostDialog supplies its look.
		dialog.getWindow().setGravity(Gravity.TOP);

		OnePostReplyDialogView replyDialogView = (OnePostReplyDialogView) GlobalVariable
				.getLayoutInflater().inflate(R.layout.one_post_reply_dialog, null);
		// The reply view is given the post's Dibits id and its own dialog before it is set as the
		// content.
		replyDialogView.setPostId(post.getDibitsID());
		replyDialogView.setDialog(dialog);

		dialog.setContentView(replyDialogView);
		dialog.show();
	}
}
