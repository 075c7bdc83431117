/*
 * Shows the current user's profile screen: onCreate logs an analytics event, builds a NewUserView
 * for the logged-in user's ID, reveals its current-user footer and uses its table view as content;
 * the background task hooks do nothing.
 */
package com.velvaza.dibits.main;

import android.os.Bundle;
import android.view.View;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.UserAgent;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.User.NewUserView;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的主界面
 */
public class MeActivity extends DibitsActivity {
	/**
	 * Static, so each onCreate replaces the one shared instance.
	 */
	public static NewUserView userView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this,"MT_Me","enterPage");
		
		userView = new NewUserView(GlobalVariable.getActivity(), true);
		userView.setUserId(UserAgent.getCurrentUser().getID());
		userView.tableView.findViewById(R.id.curUserFootView).setVisibility(View.VISIBLE);
		setContentView(userView.tableView);
	}

	@Override
	protected void doAfterTaskComplete() {
		
	}

	@Override
	protected void doTaskInBackground() {
		
	}
	
}
