/*
 * Shows one post with a horizontal strip of reposting users' avatars and a paged list of replies
 * below it. onCreate reads the post ID from the intent and starts two background loads:
 * OnePostTask fetches the post with its author details, and OnePostReplyTask fetches one page of
 * replies. The post, the reply list, the adapter and the `start` offset are shared fields that the
 * tasks fill in on the UI thread. load and loadMore set `start` and then fetch another page. The
 * handler is passed to the post header and to each reply row, and it refreshes the list whenever
 * any message arrives.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.BaseTask;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.User.UserActivity;
import com.velvaza.dibits.view.FriendsListViewItem;
import com.velvaza.dibits.view.OnePostReplyListItem;
import com.velvaza.dibits.view.OnePostVieww;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.PostReply;
import com.velvaza.dibits2.client.entity.post.PostWithDetailUser;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class OnePost extends DibitsActivity {

	/**
	 * Page size asked of the server for each reply fetch.
	 */
	private final int max=20;
	/**
	 * Offset of the next reply page; OnePostReplyTask reads it in the background, so it must be
	 * set before the task is executed.
	 */
	private int start;
	/**
	 * Repost users taken from the loaded post, shown as the avatar strip.
	 */
	private ArrayList<PostReply> list;
	/**
	 * Replies across all loaded pages; this list backs OnePostAdapter, and each page is appended
	 * to it.
	 */
	private ArrayList<Reply> replylist;
	private PostWithDetailUser post;
	private int postID;
	private OnePostVieww onePostView;
	private OnePostAdapter adapter;
	public static String POST_ID = "postID";

	/**
	 * Handler passed to the header and to each reply row; any message it receives makes the list
	 * redraw from replylist.
	 */
	public Handler handler = new Handler() {

		// 处理消息
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onePostView=(OnePostVieww)getLayoutInflater().inflate(R.layout.one_post, null);
		Log.i(onePostView);
		this.setContentView(onePostView);

		Intent intent = getIntent();
		// If the extra is missing, -1 is used and passed on to both requests as it is.
		Integer postId = intent.getIntExtra(POST_ID, -1);
		postID=postId;
		// Both tasks start before the lists and the adapter below are created; this works because
		// their onPostExecute runs on the UI thread, which only happens after onCreate returns.
		new OnePostTask().execute(postId);
		new OnePostReplyTask().execute(postId);

		this.list = new ArrayList<PostReply>();
		this.replylist=new ArrayList<Reply>();
		this.adapter = new OnePostAdapter();
		// The footer is added at once and is removed only when a page returns fewer than 20
		// replies or fails.
		onePostView.addFooterView();

	}

	/**
	 * Left empty; all loading here runs in the two AsyncTask subclasses.
	 */
	@Override
	protected void doTaskInBackground() {

	}

	@Override
	protected void doAfterTaskComplete() {

	}

	public void loadMore() {
		
		// Sets the offset from the replies already loaded; for example, after one full page of 20,
		// start becomes 21.
		start = replylist.size()+1;
		new OnePostReplyTask().execute(postID);
	}
	
	public void load() {
		// Requests from offset 0; the replies already in replylist are kept, because results are
		// always appended.
		start =0;
		new OnePostReplyTask().execute(postID);
	}

	// AsyncTask: load the post with its author details
	private class OnePostTask extends
			BaseTask<Integer, Void, PostWithDetailUser> {

		@Override
		protected PostWithDetailUser doInBackground(Integer... params) {

			PostWithDetailUser post=null;

			try {
				
				Log.i(params[0]);
				Log.i(UserAgent.getCurrentUser().getID());
				// Fetches the post for the current user's ID; if DibitsExceptionC is thrown, post
				// stays null and the screen is left unfilled.
				post = PostApi.getOnePostWithDetailUser(
						params[0],
						UserAgent.getCurrentUser().getID());
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return post;
		}

		@Override
		protected void onPostExecute(PostWithDetailUser result) {
			super.onPostExecute(result);

			post=result;

			// Nothing is built for a null result, so the header, the strip and the adapter are not
			// attached.
			if(post!=null){
			list.addAll(result.getRePostUserOverview());
			onePostView.setData(result);
			// The post header reuses the friends-feed item layout; it gets the shared handler so
			// it can ask for a list refresh.
			FriendsListViewItem friendsPost=(FriendsListViewItem) GlobalVariable.getLayoutInflater()
					.inflate(R.layout.friends_post, null);
			friendsPost.setParentView(onePostView);
			friendsPost.setOnePostData(post, handler, true, 0);
			onePostView.setListPostView(friendsPost);
			
			HorizontalScrollView scrollView=new HorizontalScrollView(GlobalVariable.getActivity());
			scrollView.setHorizontalScrollBarEnabled(false);
			addData(scrollView, list);
			onePostView.setListSimpleReplyView(scrollView);
			// The adapter is attached only once the post has arrived, even if replies were loaded
			// earlier.
			onePostView.setadapter(adapter);

			adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Builds one row of avatar and type icon for each PostReply and puts them in a single
	 * horizontal LinearLayout inside the scroll view.
	 */
	public void addData(HorizontalScrollView scrollView, ArrayList<PostReply> simpleReplylist) {
		Log.i();
		LinearLayout layout = new LinearLayout(GlobalVariable.getActivity());
		for (PostReply pReply : simpleReplylist) {
			View v = GlobalVariable.getLayoutInflater().inflate(R.layout.one_post_simple_reply, null);
			SmartImageView smPhotoView = (SmartImageView) v.findViewById(R.id.one_post_simple_reply_photo);

			int id = pReply.getUserID();
			// The user ID is kept as the view's tag, and the click listener reads it back to open
			// that user's page under the "userId" extra.
			smPhotoView.setTag(id);
			smPhotoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(GlobalVariable.getActivity(),
							UserActivity.class);
					int id = (Integer) v.getTag();
					intent.putExtra("userId", id);
					GlobalVariable.getActivity().startActivity(intent);
				}
			});

			ImageView imageView = (ImageView) v.findViewById(R.id.one_post_simple_reply_type);
			smPhotoView.setImageUrl(pReply.getPhotoURL());
			imageView.setImageResource(getPostSimpleReplyType(pReply.getType()));

			layout.addView(v);
		}
		scrollView.addView(layout);
	}

	// Maps a simple reply type to its small icon
	public int getPostSimpleReplyType(short value) {
		int photoid;
		switch (value) {
		case 1100:
			photoid = R.drawable.like_small;
			break;
		case 1200:
			photoid = R.drawable.like_small;
			break;
		case 2100:
			photoid = R.drawable.like_small;
			break;
		case 2200:
			photoid = R.drawable.hate_small;
			break;
		case 3100:
			photoid = R.drawable.like_small;
			break;
		case 3200:
			photoid = R.drawable.like_small;
			break;
		case 4100:
			photoid = R.drawable.like_small;
			break;
		case 4200:
			photoid = R.drawable.hate_small;
			break;
		default:
			photoid = R.drawable.like_small;
			break;
		}
		return photoid;
	}

	/**
	 * Adapter over replylist; a row count of zero shows an empty list.
	 */
	public class OnePostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			Log.i();
			return replylist.size();
		}

		@Override
		public Object getItem(int position) {
			Log.i();
			return replylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i(position);
			return addReplyView(position, convertView, parent);
		}

		// Add PostReplyList View
		private View addReplyView(int position, View convertView,
				ViewGroup parent) {
			Reply reply = replylist.get(position);

			OnePostReplyListItem listItem;
			// Reuses a recycled row when one is given; otherwise it inflates a new
			// OnePostReplyListItem.
			if (convertView == null)
				listItem = (OnePostReplyListItem) GlobalVariable
						.getLayoutInflater().inflate(
								R.layout.one_post_reply_list_item, null);
			else
				listItem = (OnePostReplyListItem) convertView;

			listItem.setData(reply, handler, postID);
			return listItem;

		}
	}
	

	private class OnePostReplyTask extends AsyncTask<Integer, Void, ArrayList<Reply>> {

		@Override
		protected ArrayList<Reply> doInBackground(Integer... params) {
			ArrayList<Reply> list = null;

			try {
				// Reads the shared `start` when the task runs; on DibitsExceptionC the list stays
				// null.
				list = PostApi.getOnePostReply(params[0], start, max);
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Reply> result) {
			super.onPostExecute(result);

			// A null or short page is taken to be the last, so the load-more footer is removed.
			// For example, 20 results keep it, and 7 results remove it.
			if(result==null||result.size()<20){
				onePostView.removeListFooter();
			}
			if(result!=null){
				replylist.addAll(result);
			}
			adapter.notifyDataSetChanged();

			
		}
	}

}
