/*
 * Detail for the follow type: shows the add-friends icon and opens UserDetailActivity, passing
 * user_id under the "userID" key.
 */
package com.velvaza.dibits.service.notification.notice;

import android.content.Intent;

import com.velvaza.dibits.R;
import com.velvaza.dibits.main.User.UserDetailActivity;

/**
 * 有人关注了我
 */
public class FollowInfo extends Notice.WoulaInfo {
	private int my_id;
	private int user_id;

	@Override
	public int getIcon() {
		return R.drawable.status_icon_addfriends48x48;
	}
	
    @Override
    protected Class<UserDetailActivity> refActivity(){
        return UserDetailActivity.class;
    }
    
	@Override
	protected void putExtra(Intent intent) {
		intent.putExtra("userID", user_id);
	}
}
