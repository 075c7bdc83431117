/*
 * Shows a full-screen about page with no title bar, registers it with GlobalVariable and logs an
 * "About" enterPage event to Umeng analytics; the layout's back handler closes it.
 */
package com.velvaza.dibits.more;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends WoulaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This has to run before setContentView, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
		setContentView(R.layout.activity_about);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		GlobalVariable.setActivity(this);
		MobclickAgent.onEvent(this, "About", "enterPage");
	}
	
	
	public void back(View v){
		finish();
	}
}
