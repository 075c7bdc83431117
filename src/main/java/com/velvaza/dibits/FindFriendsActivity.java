/*
 * Hosts a FindFriendView inside the layer layout, slides that layout in with an animation, and
 * offers a button that moves on to MainActivity. The background-task hooks required by
 * DibitsActivity are left empty.
 */
package com.velvaza.dibits;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.view.FindFriendView;

public class FindFriendsActivity extends DibitsActivity{

	
	private LinearLayout layout;
	private Button enterApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityview_findfriends);
		super.RunTask();
		layout=(LinearLayout) findViewById(R.id.layer);
		FindFriendView view = new FindFriendView();
		View vi = view.getContentView();
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The view is stretched to fill the layer before being added, so it takes the whole area.
		layout.addView(vi);
		
		enterApp=(Button) findViewById(R.id.enter_app);
		enterApp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(FindFriendsActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back in MainActivity won't
				// return here.
				finish();//finish activity
			}
		});
		// Reads GlobalVariable._ScreenHeight, which LoadingActivity sets in its onCreate; the
		// animation lasts 2500 ms.
		TranslateAnimation ta = WoulaAnimation.getInstance().getTranslate(0f, 0f, GlobalVariable._ScreenHeight, 0f, 2500, false);
		layout.startAnimation(ta);
	}
	
	@Override
	protected void doTaskInBackground() {
	
	}

	@Override
	protected void doAfterTaskComplete() {
		
	}
	
	

}
