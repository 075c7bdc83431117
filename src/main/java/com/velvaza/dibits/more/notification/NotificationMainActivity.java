package com.velvaza.dibits.more.notification;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.main.FollowerFriendActivity;
import com.velvaza.dibits.main.NotifyAtActivity;
import com.velvaza.dibits.main.NotifyReplyActivity;
import com.velvaza.dibits2.client.api.NoticeApi;
import com.velvaza.dibits2.client.entity.notice.NoticeMeta;

/**
 * Lists four notification entries with unread counts fetched in the background. Every entry opens
 * its screen for a result, so the counts are fetched again whenever the user comes back.
 */
public class NotificationMainActivity extends WoulaActivity implements View.OnClickListener{
	
	private NoticeMeta noticeData;
	private Button fansButton;
	private Button replyButton;
	private Button atButton;
	private Button replyAtButton;
	private TextView fansButtonText;
	private TextView replyButtonText;
	private TextView atButtonText;
	private TextView replyAtButtonText;
	private NotifyCountAPI api;
	private static final int REQUEST_CODE_FOR_NOTIFY_ALL = 1;	
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_main);
    GlobalVariable.setActivity(this);
    
    fansButton = (Button)findViewById(R.id.notify_fans);
    replyButton = (Button)findViewById(R.id.notify_reply);
    replyAtButton = (Button)findViewById(R.id.notify_reply_at);
    atButton = (Button)findViewById(R.id.notify_at);
    
    fansButtonText = (TextView)findViewById(R.id.notify_fans_text);
    replyButtonText = (TextView)findViewById(R.id.notify_reply_text);
    replyAtButtonText = (TextView)findViewById(R.id.notify_reply_at_text);
    atButtonText = (TextView)findViewById(R.id.notify_at_text);
    
    fansButton.setOnClickListener(this);
    replyButton.setOnClickListener(this);
    replyAtButton.setOnClickListener(this);
    atButton.setOnClickListener(this);
      
    // The task is kept in a field so that back() can cancel it before finishing.
    api = new NotifyCountAPI();
    api.execute();  
    
  }
  
/**
 * Cancels the pending count fetch before closing, so onPostExecute does not run against a finished
 * screen.
 */
public void back(View view){
    if (api != null) {
      api.cancel(true);
    }
    finish();
}

@Override
public void onClick(View v) {
	switch(v.getId()){
		case R.id.notify_fans:		
			Intent fansIntent = new Intent(this, FollowerFriendActivity.class);
			fansIntent.putExtra("userID", UserAgent.getCurrentUser().getID());
			startActivityForResult(fansIntent, REQUEST_CODE_FOR_NOTIFY_ALL);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.notify_reply_at:
			Intent replyAtIntent = new Intent(this, NotifyReplyActivity.class);
			replyAtIntent.putExtra("userID", UserAgent.getCurrentUser().getID());
			// Only this entry passes type 2. It shares NotifyReplyActivity with the plain reply
			// entry, which passes no type.
			replyAtIntent.putExtra("type", 2);
			startActivityForResult(replyAtIntent, REQUEST_CODE_FOR_NOTIFY_ALL);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.notify_reply:
			Intent replyIntent = new Intent(this, NotifyReplyActivity.class);
			replyIntent.putExtra("userID", UserAgent.getCurrentUser().getID());
			startActivityForResult(replyIntent, REQUEST_CODE_FOR_NOTIFY_ALL);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.notify_at:
			Intent atMeIntent = new Intent(this, NotifyAtActivity.class);
			atMeIntent.putExtra("userID", UserAgent.getCurrentUser().getID());
			startActivityForResult(atMeIntent, REQUEST_CODE_FOR_NOTIFY_ALL);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		default:
			break;
	}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // All entries share one request code, and resultCode is ignored. Any return from a child screen,
  // including back, starts a new count fetch.
  switch(requestCode) {   
    case REQUEST_CODE_FOR_NOTIFY_ALL:
    	api = new NotifyCountAPI();
        api.execute();
        break;
    default:
        break;
 }
}

/**
 * Fetches the counts off the UI thread into noticeData. onPostExecute then writes them to the
 * labels on the UI thread.
 */
private class NotifyCountAPI extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Users with an ID of zero or below are not queried. noticeData then keeps its
			// previous value, which is null on the first load.
			if (UserAgent.getCurrentUser().getID() > 0) {
				noticeData = NoticeApi.getNoticeMetaInfoResource(UserAgent.getCurrentUser().getID());				
			}
            
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return null;
	}
	 @Override
	 protected void onPostExecute(Void result) {
	        setNotifyCount();
	 }

	

}

/**
 * Each label becomes its text plus the count in parentheses, so a count of 3 appends "(3)". It
 * does nothing until a fetch has succeeded at least once.
 */
public void setNotifyCount() {
	if (noticeData!=null) {
		fansButtonText.setText(getResources().getString(R.string.new_fans)+"("+noticeData.getNewFollowerCount()+")");
		replyButtonText.setText(getResources().getString(R.string.reply)+"("+noticeData.getReplyCount()+")");
		replyAtButtonText.setText("@我的回复"+"("+noticeData.getReplyAtMeCount()+")");
		atButtonText.setText("@"+getResources().getString(R.string.at_me)+"("+noticeData.getPostAtMeCount()+")");
	} 
}

}
