/*
 * Provides the reply box shown in a dialog for one post: it reads the typed text, sends it on a
 * background task, and on success reloads the OnePost activity and closes the dialog. The opener
 * must call setPostId, setDialog, setReplyUserName and setReplyId before the send button is
 * pressed, because both the send path and the task read those fields. When a reply id is set, the
 * text is sent with a fixed prefix and an @ mention of the replied user's name.
 */
package com.velvaza.dibits.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.main.OnePost;
import com.velvaza.dibits.view.item.ViewProperty;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.entity.post.reply.ReplyResult;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.util.HashMap;

public class OnePostReplyDialogView extends BaseLinearLayoutView {

	private Button cancel;
	private Button send;
	private EditText replyText;
	private Dialog dialog;
	private Integer postId;
	private Integer userid;
	private String userName;

	public OnePostReplyDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HashMap<String, ViewProperty> initViewProperty() {
		HashMap<String, ViewProperty> hmVwProperty = new HashMap<String, ViewProperty>();
		hmVwProperty.put("cancel", new ViewProperty(true));
		hmVwProperty.put("send", new ViewProperty(true));
		hmVwProperty.put("replyText", new ViewProperty(false));
		return hmVwProperty;
	}

	public void onClick_cancel(View v) {
		// Relies on setDialog having been called, since dialog stays null until then.
		dialog.dismiss();
	}

	public void onClick_send(View v) {
		String replyStr = replyText.getText().toString();
		// toString never yields null here, so only empty input reaches the toast; input made only
		// of spaces is still sent.
		if (replyStr != null && replyStr.length() != 0 ) {
			// With no reply id the text goes out as typed; otherwise userName "amy" and text "hi"
			// become the fixed prefix followed by "@amy hi", which the list item later turns into
			// a clickable mention.
			if(userid == null){
				new ReplyTask().execute(replyStr);
			}else{
				String utReplyStr = "回复:  @" + userName + " " + replyStr;
				new ReplyTask().execute(utReplyStr);
			}
			
		} else {
			Toast.makeText(GlobalVariable.getActivity(),
					R.string.please_write_something, Toast.LENGTH_SHORT).show();
		}
	}

	public void setPostId(Integer dibitsID) {
		this.postId = dibitsID;
	}

	/**
	 * The value is stored in userid and passed to addReply as the third argument; the list item
	 * passes the reply's getReplyID here.
	 */
	public void setReplyId(Integer userId) {
		this.userid = userId;

	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setReplyUserName(String userName) {
		this.userName = userName;
	}

	private class ReplyTask extends AsyncTask<String, Void, ReplyResult> {

		@Override
		protected ReplyResult doInBackground(String... params) {
			ReplyResult rReply = null;
			try {
				// The current user's ID, email and password are sent with every reply; a
				// DibitsExceptionC is swallowed, so rReply stays null and onPostExecute reports
				// failure.
				rReply = PostApi.ReplyApi.addReply(postId, params[0], userid,UserAgent
						.getCurrentUser().getID(),  UserAgent
								.getCurrentUser().getEmail(), UserAgent
										.getCurrentUser().getPWD());
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
			}
			return rReply;
		}

		@Override
		protected void onPostExecute(ReplyResult result) {
			super.onPostExecute(result);

			// A null result means the call failed; the dialog then stays open, so the typed text
			// is kept for another try.
			if (result != null) {
				Toast.makeText(GlobalVariable.getActivity(),
						R.string.reply_success, Toast.LENGTH_SHORT).show();
				// The cast requires the current activity to be a OnePost; load refreshes the post
				// before the dialog is dismissed.
				OnePost activity = ((OnePost) GlobalVariable.getActivity());
				activity.load();
				dialog.dismiss();
			} else {
				Toast.makeText(GlobalVariable.getActivity(),
						"发送失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
