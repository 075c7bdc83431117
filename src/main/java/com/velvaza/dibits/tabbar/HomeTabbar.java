/*
 * Builds the login/register tab bar from a layout and sets it to fill its parent's width at 60
 * pixels high. The button for the current tab is kept disabled so that it reads as selected, and
 * setSelection moves that state between the two buttons.
 */
package com.velvaza.dibits.tabbar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velvaza.dibits.R;

/****
 * 主要用于主界面
 * 
 * 
 */
public class HomeTabbar extends TabBar{
	// 根据自己tab的数量自己确定
	public static final byte TAB_LOGIN = 0;
	public static final byte TAB_REGIST = 1;
	
	private Button btn_login;
	private Button btn_regist;
	
	public HomeTabbar(Activity activity) {
		// 如果想使用view 来实现，那么只要提供当前Activity 即可
		barView = activity.getLayoutInflater().inflate(R.layout.tabbar_home,
				null);
		barView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 60));
		btn_login = (Button) barView.findViewById(R.id.btn_login);
		btn_regist = (Button) barView.findViewById(R.id.btn_regist);
		
		// Login starts out as the selected tab, which matches TAB_LOGIN.
		btn_login.setEnabled(false);
		setListener();
	}

	private void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});

		btn_regist.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
	}

	
	/**
	 * Both buttons are enabled again first, so an unknown value leaves neither one disabled; for
	 * example, TAB_REGIST (1) disables only the register button.
	 */
	void setSelection(final byte selection) {
		btn_login.setEnabled(true);
		btn_regist.setEnabled(true);
		switch (selection) {
		case TAB_LOGIN:
			btn_login.setEnabled(false);
			break;
		case TAB_REGIST:
			btn_regist.setEnabled(false);
			break;
		}
	}
	
	

}
