/*
 * Detail for the cool type: shows the praise icon and opens OnePostActivity, passing post_id as
 * "id" and post_type as "type".
 */
package com.velvaza.dibits.service.notification.notice;

import android.content.Intent;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.OnePostActivity;

/**
 * 喜欢
 */
public class CoolInfo extends Notice.WoulaInfo {
	private int post_id;
	private short post_type;
	
	@Override
	public int getIcon() {
		return R.drawable.status_icon_praise48x48;
	}
	
    @Override
    protected Class<? extends DibitsActivity> refActivity(){
        return OnePostActivity.class;
    }

	@Override
	protected void putExtra(Intent intent) {
		intent.putExtra("id", post_id);
		intent.putExtra("type", post_type);
	}

}
