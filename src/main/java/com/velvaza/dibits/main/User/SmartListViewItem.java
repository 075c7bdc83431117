/*
 * A list-row view that shows one post: the publisher's photo and name, the post type and thing
 * name, the text with tappable @names, the photo, the location, the time, the counts and up to
 * three replies. setData (or setOnePostData, which converts a detailed post first) fills every
 * part and stores the post that the click handlers later read to open the post, thing or user
 * screens. Like and hate taps either pass the row position to the caller's handler or open a
 * shared, static popup, which the row's own handler closes. The publisher photo and @name lookups
 * run on background tasks.
 */
package com.velvaza.dibits.main.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.Image.ImageUtil;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.BaseTask;
import com.velvaza.dibits.main.OnePostHomeActivity;
import com.velvaza.dibits.main.ToLikeHateView;
import com.velvaza.dibits.thing2.Thing2Activity;
import com.velvaza.dibits.view.BaseLinearLayoutView;
import com.velvaza.dibits.view.FriendPostReplyView;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.api.ImageAPI;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.event.TinyEvent;
import com.velvaza.dibits2.client.entity.post.NewsFriendsPost;
import com.velvaza.dibits2.client.entity.post.PostWithDetailUser;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.thing.TinyThing;
import com.velvaza.dibits2.client.entity.user.MiniUser;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;
import com.loopj.android.image.SmartImageView;

import dalvik.system.VMRuntime;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

public class SmartListViewItem extends BaseLinearLayoutView {

	/**
	 * Message codes sent to the outside handler, with arg1 set to the row position.
	 */
	public static final int TOLIKE = 1;
	public static final int TOHATE = 2;
	public static final int CLOSE_POPUPWINDOW = 3;

	/**
	 * Static, so only one like/hate popup exists across all rows; the inner handler of whichever
	 * row opened it dismisses it.
	 */
	public static PopupWindow popupWindow;
	public static boolean isPopupWindowOpen;

	private int pos;
	private Handler hanlder;
	private View parentView;

	private Context context;

	private Handler outHandler;

	private LinearLayout replyOverView;

	private TextView relike;
	private TextView rehate;
	private TextView reply;

	private TextView publishTime;
	private TextView location;
	private LinearLayout event;
	private TextView eventName;

	private NewsFriendsPost post;

	private LinearLayout leftView;
	private ImageView locationIcon;

	private boolean isFromPersonalPage;
	private boolean isInvokeByFriendPost;

	private TextView content;
	private SmartImageView postPhoto;
	private TextView postType;
	private ImageView publisherIcon;
	private TextView publisherName;
	private TextView thingName;

	private TextView posttypeBelow;
	private TextView thingNameBelow;

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> result = new HashMap<String, ViewProperty>();
		result.put("publisherIcon", new ViewProperty(true));
		result.put("postPhoto", new ViewProperty(true));
		result.put("publisherName", new ViewProperty(true));
		result.put("postType", new ViewProperty(false));
		result.put("posttypeBelow", new ViewProperty(false));
		result.put("thingName", new ViewProperty(true));
		result.put("thingNameBelow", new ViewProperty(true));
		result.put("content", new ViewProperty(false));
		result.put("eventName", new ViewProperty(true));
		result.put("relike", new ViewProperty(true));
		result.put("rehate", new ViewProperty(true));
		result.put("reply", new ViewProperty(true));
		result.put("location", new ViewProperty(false));
		result.put("publishTime", new ViewProperty(false));
		result.put("event", new ViewProperty(false));
		result.put("replyOverView", new ViewProperty(false));
		result.put("locationIcon", new ViewProperty(false));
		result.put("leftView", new ViewProperty(true));
		return result;
	}

	public void onClick_leftView(View v) {
		startOnePostActivity();
	}

	public void onClick_publisherIcon(View v) {
		startOnePostActivity();
	}

	public void onClick_reply(View v) {
		startOnePostActivity();
	}

	/**
	 * Needs setData to have run first, because it reads the post's ID.
	 */
	private void startOnePostActivity() {
		Intent intent = new Intent(GlobalVariable.getActivity(),
				OnePostHomeActivity.class);
		intent.putExtra("postID", post.getID());
		GlobalVariable.getActivity().startActivity(intent);
	}

	public void onClick_thingName(View v) {
		Intent i = new Intent(GlobalVariable.getActivity(),
				Thing2Activity.class);
		i.putExtra("thingID", post.getThing().getThingID());
		GlobalVariable.getActivity().startActivity(i);
	}

	public void onClick_thingNameBelow(View v) {
		Intent i = new Intent(GlobalVariable.getActivity(),
				Thing2Activity.class);
		i.putExtra("thingID", post.getThing().getThingID());
		GlobalVariable.getActivity().startActivity(i);
	}

	/**
	 * Rows built by setOnePostData always take the popup path; other rows report the row position
	 * to the caller, so outHandler must not be null there.
	 */
	public void onClick_relike(View v) {
		if (isInvokeByFriendPost) {
			createPopupWindow((short) 4100, v);
		} else {
			Message message = new Message();
			message.what = TOLIKE;
			message.arg1 = pos;
			outHandler.sendMessage(message);
		}
	}

	/**
	 * Must be called before a popup is opened, since the popup is anchored to this view and it is
	 * made non-focusable.
	 */
	public void setParentView(View v) {
		parentView = v;
	}

	/**
	 * The popup quotes the post as "//@" plus the publisher name, a space and the text, using an
	 * empty string when there is no text. Any exception is printed and leaves no popup open.
	 */
	private void createPopupWindow(short type, View v) {
		try {
			String popContent = "";
			if (post.getContent() != null)
				popContent = post.getContent();
			String s = "//@" + post.getPublisher().getUserName() + " "
					+ popContent;
			ToLikeHateView tohate = new ToLikeHateView(
					GlobalVariable.getActivity(), hanlder, null, type);
			int id = post.getID();
			TinyThing thing = post.getThing();
			String name = thing.getThingName();
			tohate.initData(type, id, name, s);
			popupWindow = new PopupWindow(tohate.getView(),
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A background drawable plus focus lets a touch outside the window close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);

			parentView.setFocusable(false);

			popupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
			isPopupWindowOpen = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick_rehate(View v) {
		if (isInvokeByFriendPost) {
			createPopupWindow((short) 4200, v);
		} else {
			Message message = new Message();
			message.what = TOHATE;
			message.arg1 = pos;
			outHandler.sendMessage(message);
		}
	}

	/**
	 * Any message at all closes the shared popup, so ToLikeHateView only has to send one message
	 * when it is done.
	 */
	public class FriendsListViewItemHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			popupWindow.dismiss();
			isPopupWindowOpen = false;
		}
	}

	public void onClick_publisherName(View v) {
		Intent intent = new Intent(GlobalVariable.getActivity(),
				UserActivity.class);
		intent.putExtra("userId", getPost().getPublisher().getID());
		GlobalVariable.getActivity().startActivity(intent);
	}

	public void onClick_postPhoto(View v) {
	}

	/**
	 * The three reply views are inflated once here and reused by every later setData call.
	 */
	public SmartListViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initReplyView();

		hanlder = new FriendsListViewItemHandler();
	}

	private void initReplyView() {
		replyViews = new FriendPostReplyView[3];
		for (int i = 0; i < replyViews.length; i++) {
			replyViews[i] = (FriendPostReplyView) GlobalVariable
					.getLayoutInflater().inflate(R.layout.friend_post_reply,
							null);
		}
	}

	private NewsFriendsPost getPost() {
		return post;
	}

	private boolean isOnePost;

	/**
	 * Copies the detailed post into a NewsFriendsPost so that a single rendering path serves both
	 * kinds of post. It always calls setData with a null handler, the popup mode and position 0,
	 * whatever arguments it is given. isOnePost switches placeThingNameLocation to the wider
	 * limit.
	 */
	public void setOnePostData(PostWithDetailUser onePost, Handler handler,
			boolean isInvokeByFriendPost, int position) {
		isOnePost = true;
		NewsFriendsPost friendsPost = new NewsFriendsPost();
		MiniUser miniUser = new MiniUser(onePost.getPublisher().getID(),
				onePost.getPublisher().getUserName(), onePost.getPublisher()
						.getPhotoURL());
		friendsPost.setPublisher(miniUser);
		friendsPost.setPhotoURL(onePost.getPhotoURL());
		friendsPost.setPhotoHeight(onePost.getPhotoHeight());
		friendsPost.setPhotoWidth(onePost.getPhotoWidth());
		friendsPost.setReHate(onePost.getReHateCount());
		friendsPost.setReLike(onePost.getReLikeCount());
		friendsPost.setReplyCount(onePost.getReplyCount());

		TinyThing thing = new TinyThing(onePost.getThing().getThingID(),
				onePost.getThing().getThingName());
		friendsPost.setThing(thing);
		friendsPost.setContent(onePost.getContent());
		friendsPost.setLocation(onePost.getLocation());
		friendsPost.setPublished(onePost.getPublished());
		friendsPost.setType(onePost.getType());
		friendsPost.setThing(onePost.getThing());
		friendsPost.setDibitsID(onePost.getDibitsID());

		// The left view's click would only reopen this same post, so it is hidden here.
		leftView.setVisibility(View.GONE);

		setData(friendsPost, null, true, 0);
	}

	private FriendPostReplyView[] replyViews;

	/**
	 * Assigns the row's state first, so that the click handlers and helpers that read post,
	 * outHandler and pos see the new post before any view is filled.
	 */
	public void setData(NewsFriendsPost post, Handler handler,
			boolean isInvokeByFriendPost, int pos) {
		Log.i(post.getDibitsID());
		Log.i(post.getID());
		this.post = post;
		this.outHandler = handler;
		this.isInvokeByFriendPost = isInvokeByFriendPost;
		this.pos = pos;

		MiniUser publisher = post.getPublisher();
		TinyEvent event = post.getEvent();

		String publisherPhotoUrl = publisher.getPhotoURL();
		// Starts an asynchronous download, so the old icon stays visible until the new one
		// arrives.
		setPublisherPhoto(publisherPhotoUrl, handler);

		String postUri = post.getPhotoURL();

		setPostPhoto(postUri, handler, post);
		rehate.setText("" + post.getReHate());
		relike.setText("" + post.getReLike());
		reply.setText("" + post.getReplyCount());

		placeThingNameLocation(post, publisher.getUserName());

		setContent();

		if (event != null) {
			this.event.setVisibility(View.VISIBLE);
			this.eventName.setText(event.getEventName());
		} else {
			this.event.setVisibility(View.GONE);
		}

		setLocation(post);
		setPublishTime(post);

		setReply(post.getReplyOverview(), handler);
	}

	private void setPublishTime(NewsFriendsPost post) {
		Timestamp sTimestamp = post.getPublished();
		// Everything from the last colon on is cut off, so a time shown as 10:42:17 ends at 10:42.
		String time = sTimestamp.toLocaleString();
		if (time != null) {
			time = time.substring(0, time.lastIndexOf(":"));
		}
		publishTime.setText(time);
	}

	private void setContent() {
		String contentstr = post.getContent();
		if (contentstr != null) {
			String[] atStrs = contentstr.split(" ");
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
					contentstr);

			// mark every "@name" word as a clickable link to that user
			int currentLength = 0;
			// currentLength holds the offset where each word starts, counting one separator per
			// split. Empty pieces from double spaces still add 1, which keeps the offsets in step.
			// For "hi @bob x", "hi" moves the offset to 3, and "@bob" gives start 3+0 and end 3+4,
			// so "@bob" becomes the span.
			for (String s : atStrs) {
				Log.i(s);
				int atPosition = s.lastIndexOf("@");
				if (atPosition == -1) {
					currentLength += (s.length() + 1);
				} else {
					// Using the last '@' in a word means "a@b" links only "@b".
					int start = atPosition + currentLength;
					int end = currentLength + s.length();
					NoLineClickSpan clickSpan = new NoLineClickSpan(
							contentstr.substring(start, end));
					stringBuilder.setSpan(clickSpan, start, end, 0);
					currentLength += (s.length() + 1);
				}
			}

			content.setVisibility(View.VISIBLE);
			content.setText(stringBuilder);
			content.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// INVISIBLE rather than GONE keeps the row height the same whether or not there is
			// text.
			content.setVisibility(View.INVISIBLE);
		}
	}

	private void setLocation(NewsFriendsPost post) {
		String locationStr = post.getLocation();
		if (locationStr != null) {
			locationIcon.setVisibility(View.VISIBLE);
			location.setVisibility(View.VISIBLE);
			location.setText(locationStr);
		} else {
			locationIcon.setVisibility(View.INVISIBLE);
			location.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The name and the thing go on one line when their combined length plus 5 is under the limit,
	 * which is 18 for a single post and 15 in a list. For example, a 5-letter name and a 6-letter
	 * thing give 16: inline for a single post, on the lower line in a list.
	 */
	private void placeThingNameLocation(NewsFriendsPost post,
			String publisherNameStr) {
		int publisherNamelength = publisherNameStr.length();
		int thingNameLenght = post.getThing().getThingName().length();

		publisherName.setText(publisherNameStr);

		if (isOnePost) {
			if ((publisherNamelength + thingNameLenght + 5) < 18) {
				thingName.setVisibility(View.VISIBLE);
				thingNameBelow.setVisibility(View.GONE);
				thingName.setText(post.getThing().getThingName());
				posttypeBelow.setVisibility(View.GONE);
				postType.setVisibility(View.VISIBLE);
				setPostType(post.getType(), postType);
			} else {
				thingName.setVisibility(View.GONE);
				postType.setVisibility(View.GONE);
				thingNameBelow.setVisibility(View.VISIBLE);
				posttypeBelow.setVisibility(View.VISIBLE);
				setPostType(post.getType(), posttypeBelow);
				thingNameBelow.setText(post.getThing().getThingName());
			}
		} else {
			if ((publisherNamelength + thingNameLenght + 5) < 15) {
				thingName.setVisibility(View.VISIBLE);
				thingNameBelow.setVisibility(View.GONE);
				thingName.setText(post.getThing().getThingName());
				posttypeBelow.setVisibility(View.GONE);
				postType.setVisibility(View.VISIBLE);
				setPostType(post.getType(), postType);
			} else {
				thingName.setVisibility(View.GONE);
				postType.setVisibility(View.GONE);
				thingNameBelow.setVisibility(View.VISIBLE);
				posttypeBelow.setVisibility(View.VISIBLE);
				setPostType(post.getType(), posttypeBelow);
				thingNameBelow.setText(post.getThing().getThingName());
			}
		}

	}

	private void setReply(ArrayList<Reply> replys, Handler handler) {
		// Cleared first because reply views are reused, and a view cannot be added twice.
		replyOverView.removeAllViews();
		if (replys != null) {
			replyOverView.setOrientation(LinearLayout.VERTICAL);
			int size = replys.size();
			// With exactly three replies, the "read more" button goes between the second and the
			// third. Any other count adds the replies in order by index into the three reused
			// views.
			if (size != 3) {
				for (int i = 0; i < size; i++) {
					addReplyView(replys.get(i), handler, i);
				}
			} else {
				addReplyView(replys.get(0), handler, 0);
				addReplyView(replys.get(1), handler, 1);

				addReadMoreReplyButton();

				addReplyView(replys.get(2), handler, 2);
			}
		}
	}

	private void addReadMoreReplyButton() {
		Button button = new Button(context);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startOnePostActivity();
			}
		});
		button.setBackgroundResource(R.drawable.reply_more_bg);
		String readMoreText = context.getString(R.string.reply_read_more);
		// The resource string is a format pattern, and the reply count is filled into it as text.
		readMoreText = String.format(readMoreText, post.getReplyCount() + "");
		button.setText(readMoreText);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are raw pixels, not dp.
		params.setMargins(47, 10, 0, 0);

		replyOverView.addView(button, params);
	}

	private void addReplyView(Reply reply, Handler handler, int i) {
		replyViews[i].setData(reply, handler);
		replyOverView.addView(replyViews[i],
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Codes in the 1000s and 3000s, and in the 2000s and 4000s, map to the same label and colour
	 * in pairs. 4100 and 4200 are the codes that the like and hate popups pass. Any unknown code
	 * falls back to the "don't know" label.
	 */
	private void setPostType(Short type, TextView postTypeTv) {
		Log.i("postType = " + type);
		Integer id;
		Integer color;
		switch (type) {
		case 1100:
		case 3100:
			id = R.string.ihave;
			color = Color.parseColor("#FA7F55");
			break;
		case 1200:
		case 3200:
			id = R.string.iwant;
			color = Color.parseColor("#FFD35A");
			break;
		case 2100:
		case 4100:
			id = R.string.ilike;
			color = Color.parseColor("#FA8E8E");
			break;
		case 2200:
		case 4200:
			id = R.string.ihate;
			color = Color.parseColor("#E4C37C");
			break;
		default:
			id = R.string.i_do_not_know;
			color = Color.parseColor("#FA7F55");
			break;
		}

		String typeName = GlobalVariable.getActivity().getString(id);
		Log.i(typeName);
		Log.i(color);
		postTypeTv.setText(id);
		postTypeTv.setTextColor(color);
	}

	/**
	 * Returns null when the input is null or decoding throws. The SoftReference is read at once,
	 * so the caller gets a strong reference.
	 */
	public Bitmap putImage(byte[] result) {
		if (result != null) {
			SoftReference<Bitmap> btR = null;
			try {
				btR = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(result,
						0, result.length));
				return btR.get();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	private void setPostPhoto(String postUri, Handler handler,
			NewsFriendsPost newsPost) {
		int height = newsPost.getPhotoHeight();
		int width = newsPost.getPhotoWidth();

		// The photo is fitted to the screen width minus 40 and keeps its aspect ratio. On a
		// 480-pixel screen with an 800x600 photo, the limits are 440 by 440*600/800 = 330.
		int photoWidth = GlobalVariable._ScreenWidth - 40;
		int photoHeight = photoWidth * height / width;
		postPhoto.setMaxHeight(photoHeight);
		postPhoto.setMaxWidth(photoWidth);

		postPhoto.setImageUrl(postUri, R.drawable.arrow_down);
	}

	private void setPublisherPhoto(String publisherPhotoUrl, Handler handler) {
		new ImageTask().execute(publisherPhotoUrl);
	}

	/**
	 * Downloads the image, decodes it and rounds its corners with radius 8 off the UI thread; any
	 * Throwable gives a null result.
	 */
	private class ImageTask extends AsyncTask<String, Boolean, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... properties) {
			Bitmap result = null;
			try {
				String uri = properties[0];
				byte[] bytes = ImageAPI.getImage(uri);
				result = putImage(bytes);
				result = ImageUtil.getRoundedCornerBitmap(result, 8.0F);
			} catch (Throwable e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			BitmapDrawable my = new BitmapDrawable(result);
			publisherIcon.setImageDrawable(my);
		}

	}

	class GetUserIdByNameTask extends BaseTask<String, Boolean, TinyUser> {

		@Override
		protected TinyUser doInBackground(String... params) {
			TinyUser result = null;

			try {
				result = SearchApi.findUserByUserName(params[0]);
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(TinyUser result) {
			super.onPostExecute(result);

			if (result == null) {
				Toast.makeText(GlobalVariable.getActivity(),
						R.string.no_such_user, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(GlobalVariable.getActivity(),
						UserActivity.class);
				intent.putExtra("userId", result.getID());
				GlobalVariable.getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * Link style with the span colour and no underline. An empty or null name does nothing when
	 * tapped.
	 */
	public class NoLineClickSpan extends ClickableSpan {
		String text;

		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.parseColor("#0db0b6"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (text == null || text.length() == 0) {

			} else {
				// drop the leading "@" to get the user name
				new GetUserIdByNameTask().execute(text.substring(1));
				VMRuntime.getRuntime().gcSoftReferences();
			}
		}
	}

	public void setFromPeronalPage(boolean fromPersonalPage) {
		this.isFromPersonalPage = fromPersonalPage;
	}
}
