/*
 * Shows a single post and lets the user reply to it. onCreate reads the post ID and type from the
 * intent, builds an OnePostView, loads it and puts its content view inside the "layer" layout. The
 * send button posts the typed text in the background through sendReply, using the reply ID that
 * OnePostView currently holds. prepareToReply is the entry point for replying to a named person:
 * it sets the input hint and opens the keyboard.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits.view.OnePostView;
import com.velvaza.dibits2.client.api.PostApi;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

public class OnePostActivity extends DibitsActivity{
	
	private Button backButton;
	private Button sendButton;
	private EditText sendEdit;
	private LinearLayout layout;
	private OnePostView onePostView;
	short postType;
	int dibitsId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// A missing "id" gives 0, and a missing "type" gives 2100.
		dibitsId = i.getIntExtra("id", 0);
		postType = i.getShortExtra("type", (short) 2100);
		setContentView(R.layout.activityview_onepost);		 
		backButton=(Button)findViewById(R.id.btn_back);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendEdit = (EditText) findViewById(R.id.edit_box);
		layout = (LinearLayout) findViewById(R.id.layer);
		onePostView = new OnePostView(this, dibitsId, postType);
		onePostView.load();
		onePostView.getContentView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(onePostView.getContentView());
		setListener();
		// The box takes focus with its cursor hidden; prepareToReply makes the cursor visible
		// again.
		sendEdit.setCursorVisible(false);
		sendEdit.requestFocus();
	}
	
	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();				
			}});	
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String tagString = sendEdit.getText().toString();
				// Empty input sends nothing.
				if(tagString==null||tagString.length()==0) {
					return;
				}
				new sendReply().execute(tagString);
				// The box is cleared at once, before the request finishes; a failed send may put
				// the text back.
				sendEdit.setText("");
				Tools.hideSoftInput();
			}
			
		});
	}
	
	@Override
	protected void doTaskInBackground() {
		
	}

	@Override
	protected void doAfterTaskComplete() {

	}

	public void prepareToReply(String name) {
		// The hint puts the target's name in front of a colon, so the user sees who the reply is
		// addressed to.
		sendEdit.setHint("回复" + name + ":");
		sendEdit.setCursorVisible(true);
		Tools.showSoftInput();
	}
	private class sendReply extends AsyncTask<String, Void, Void> {
		/**
		 * Holds the text of a failed send; it stays null when the send succeeds.
		 */
		private String failedText;


		@Override
		protected Void doInBackground(String... params) {
			try {
				// Sends the text with the reply ID taken from onePostView at send time, together
				// with the current user's ID, email and password.
				PostApi.ReplyApi.addReply(
						dibitsId, 
						params[0], 
						onePostView.getReplyID(),
						UserAgent.getCurrentUser().getID(),
						UserAgent.getCurrentUser().getEmail(), 
						UserAgent.getCurrentUser().getPWD());
			} catch (DibitsExceptionC e) {
				e.printStackTrace();
				failedText = params[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (failedText != null) {
				// The failed text is restored only if the box is still empty, so anything typed
				// since then is not overwritten; the failure toast shows either way.
				if (sendEdit.getText().length() == 0) {
					sendEdit.setText(failedText);
				}
				Toast.makeText(OnePostActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
