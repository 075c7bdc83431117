/*
 * Detail for the event_create type: opens EventDetailActivity with the event id and a constant
 * event name, keeping the base class's default icon.
 */
package com.velvaza.dibits.service.notification.notice;

import android.content.Intent;

import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.main.EventDetailActivity;

/**
 * 新的活动被创建。系统通知给我
 */
public class EventCreateInfo extends Notice.WoulaInfo {
	private int event_id;
	
    @Override
    protected Class<? extends DibitsActivity> refActivity(){
        return EventDetailActivity.class;
    }

	@Override
	protected void putExtra(Intent intent) {
		intent.putExtra("eventId", event_id);
		intent.putExtra("eventName", "Not ready yet");
	}
}
