/*
 * Shows one reply in a post's reply list: the replier's avatar, name and time, and the content
 * with each @ mention drawn as a clickable colored span. Tapping the avatar or name opens
 * UserActivity for the replier. Tapping a mention looks the name up on a background task and then
 * opens that user's profile, or shows a toast if no user is found. The reply button opens a
 * top-aligned dialog holding an OnePostReplyDialogView, filled with this row's post id, dialog and
 * reply. setData must run before any click, since every handler reads the reply it stores.
 */
package com.velvaza.dibits.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.Image.ImageController;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.developtools.Log;
import com.velvaza.dibits.frame.BaseTask;
import com.velvaza.dibits.main.User.UserActivity;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.api.SearchApi;
import com.velvaza.dibits2.client.entity.post.reply.Reply;
import com.velvaza.dibits2.client.entity.user.TinyUser;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import dalvik.system.VMRuntime;

import java.util.HashMap;

public class OnePostReplyListItem extends BaseLinearLayoutView {

	private TextView postReplyerName;
	private TextView postReplyContent;
	private TextView postReplyTime;
	private ImageView postReplyButton;
	private ImageView postReplyerIcon;
	private LinearLayout replyTextArea;
	private int postId;
	private Handler handler;
	private Reply reply;

	public OnePostReplyListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> hmVwProperty = new HashMap<String, ViewProperty>();
		hmVwProperty.put("postReplyerIcon", new ViewProperty(true));
		hmVwProperty.put("postReplyButton", new ViewProperty(true));
		hmVwProperty.put("postReplyerName", new ViewProperty(true));
		hmVwProperty.put("postReplyContent", new ViewProperty(false));
		hmVwProperty.put("postReplyTime", new ViewProperty(false));
		hmVwProperty.put("replyTextArea", new ViewProperty(false));
		return hmVwProperty;
	}

	public void onClick_postReplyButton(View v) {
		openAlertDialog();
	}

	private void openAlertDialog() {

		// The dialog is tied to the activity held in GlobalVariable and pinned to the top of the
		// window.
		Dialog dialog = new Dialog(GlobalVariable.getActivity(),
				R.style.onePostDialog);
		Window w = dialog.getWindow();
		w.setGravity(Gravity.TOP);

		WindowManager.LayoutParams lp = w.getAttributes();
		w.setAttributes(lp);

		// Inflated with no parent, so the root of one_post_reply_dialog must be an
		// OnePostReplyDialogView or this cast throws.
		OnePostReplyDialogView onePostReplyDialogView = (OnePostReplyDialogView) GlobalVariable
				.getLayoutInflater()
				.inflate(R.layout.one_post_reply_dialog, null);
		// All four setters run before show, because the dialog's send handler reads these values.
		onePostReplyDialogView.setPostId(postId);
		onePostReplyDialogView.setDialog(dialog);
		onePostReplyDialogView.setReplyUserName(reply.getUser().getUserName());
		onePostReplyDialogView.setReplyId(reply.getReplyID());

		dialog.setContentView(onePostReplyDialogView);
		dialog.show();

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void onClick_postReplyerIcon(View v) {
		Intent intent = new Intent(GlobalVariable.getActivity(),
				UserActivity.class);
		intent.putExtra("userId", reply.getUser().getID());
		GlobalVariable.getActivity().startActivity(intent);
	}

	public void onClick_postReplyerName(View v) {
		Intent intent = new Intent(GlobalVariable.getActivity(),
				UserActivity.class);
		intent.putExtra("userId", reply.getUser().getID());
		GlobalVariable.getActivity().startActivity(intent);
	}

	/**
	 * Fields are stored before the setters run, because setReplyerIcon needs handler and
	 * setContent reads this.reply rather than its argument.
	 */
	public void setData(Reply reply, Handler handler, int postID) {
		this.postId = postID;
		this.handler = handler;
		this.reply = reply;
		setReplyerIcon(reply.getUser().getPhotoURL());
		setReplyerName(reply.getUser().getUserName());
		setReplyContent(reply.getContent());
		// Formatting follows the device locale through Date.toLocaleString.
		setReplyTime(reply.getPublished().toLocaleString());
	}

	private void setReplyTime(String localeString) {
		postReplyTime.setText(localeString);
	}

	private void setContent() {

		String contentstr = reply.getContent();

		if (contentstr != null) {
			String[] atStrs = contentstr.split(" ");

			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
					contentstr);
			int currentLength = 0;
			for (String s : atStrs) {
				Log.i(s);
				int atPosition = s.lastIndexOf("@");

				if (atPosition == -1) {
					// no mention: skip the word and the following space
					currentLength += s.length() + 1;
					continue;
				}
				int start = atPosition + currentLength;
				int end = currentLength + s.length();
				// The span keeps the leading '@'; NoLineClickSpan strips it before the lookup.
				stringBuilder.setSpan(new NoLineClickSpan(contentstr.substring(
						start, end)), start, end, 0);
				currentLength += s.length() + 1;

			}

			postReplyContent.setVisibility(View.VISIBLE);
			postReplyContent.setText(stringBuilder);
			postReplyContent.setMovementMethod(LinkMovementMethod.getInstance());
			// setMovementMethod 让这个链接可以点击

		} else {
			// make view disappeard
			postReplyContent.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The content argument is not used; setContent reads the text from this.reply instead.
	 */
	private void setReplyContent(String content) {
		setContent();
	}

	private void setReplyerName(String userName) {
		postReplyerName.setText(userName);
	}

	/**
	 * When getRoundedBitmap returns null, the arrow_down drawable is shown instead; the
	 * BitmapDrawable is only used when a bitmap came back.
	 */
	private void setReplyerIcon(String photoURL) {
		Bitmap bm = ImageController.getInstance().getRoundedBitmap(photoURL,
				handler, 1, 5.0F);

		BitmapDrawable bDrawable = new BitmapDrawable(bm);

		if (bm == null) {
			postReplyerIcon.setImageResource(R.drawable.arrow_down);
		} else {
			postReplyerIcon.setImageDrawable(bDrawable);
		}

	}

	/**
	 * Resolves a mentioned user name to a user on a background thread. A null result, whether from
	 * an exception or from no match, shows no_such_user; otherwise it opens UserActivity with the
	 * found ID.
	 */
	class GetUserIdByNameTask extends BaseTask<String, Boolean, TinyUser> {
		@Override
		protected TinyUser doInBackground(String... params) {
			TinyUser r = null;
			try {
				r = SearchApi.findUserByUserName(params[0]);
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}

			return r;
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
	 * Draws the mention in a fixed teal color with no underline, and starts the user lookup when
	 * tapped.
	 */
	public class NoLineClickSpan extends ClickableSpan {
		String text;

		public NoLineClickSpan(String text) {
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
			if (text != null && text.length() != 0) {
				// substring(1) drops the '@', so "@amy" is searched as "amy".
				new GetUserIdByNameTask().execute(text.substring(1));
				VMRuntime.getRuntime().gcSoftReferences();
			}
		}

	}
}
