/*
 * Shows a user's profile page, using the "userId" extra to build a NewUserView as its content and
 * logging an analytics event when the page opens.
 */
package com.velvaza.dibits.main.User;

import android.content.Intent;
import android.os.Bundle;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.frame.DibitsActivity;
import com.umeng.analytics.MobclickAgent;

public class UserActivity extends DibitsActivity {
	private int userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent user_intent = getIntent();
		// Falls back to user ID 2 when the intent carries no "userId" extra.
		userId = user_intent.getIntExtra("userId",2);
		MobclickAgent.onEvent(this, "User", "enterPage");
		NewUserView view = new NewUserView(GlobalVariable.getActivity());
		view.setUserId(userId);
		
		// The view's tableView becomes the content, not the NewUserView itself.
		setContentView(view.tableView);
	}

	@Override
	protected void doTaskInBackground() {
		
	}

	@Override
	protected void doAfterTaskComplete() {
		
	}

}
