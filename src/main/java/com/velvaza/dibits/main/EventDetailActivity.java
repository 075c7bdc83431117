/*
 * Shows one event. onCreate reads the "eventId" and "eventName" extras, embeds an EventDetailView
 * for that id and loads it, then wires the title bar. Tapping the name opens a popup whose counts
 * come from EventDetailView's static eventHomeData. The join button opens CameraSimpleActivity
 * with FROM_EVENT, so a picked image leads on to CheckInEventActivity. The back image just
 * finishes the activity.
 */
package com.velvaza.dibits.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.frame.DibitsActivity;
import com.velvaza.dibits.view.EventDetailView;

public class EventDetailActivity extends DibitsActivity{
	
	private TextView eventName;
	private String eventNameText;
	private Button titleSet,joinEvent;
	private ImageView back;
	private int eventId;
	private LinearLayout listContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activityview_eventdetail);
		
		// getExtras() must be non-null; getInt yields 0 and getString yields null when their keys
		// are absent.
		eventId = getIntent().getExtras().getInt("eventId");
		eventNameText = getIntent().getExtras().getString("eventName");
		
		listContainer = (LinearLayout)findViewById(R.id.eventdetail_container);
		EventDetailView eventDetailView = new EventDetailView(eventId);
		listContainer.addView(eventDetailView.getContentView());
		// The view is attached to the container before load() is called.
		eventDetailView.load();
		
		eventName = (TextView)findViewById(R.id.eventdetail_title_eventname);
		titleSet = (Button)findViewById(R.id.eventdetail_title_setbtn);
		joinEvent = (Button)findViewById(R.id.eventdetail_tab_joinevent);
		back = (ImageView)findViewById(R.id.eventdetail_title_back);
		eventName.setText(eventNameText);
		
		eventName.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				popUpInfoWindow(v);			
			}
			
		});
		
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				EventDetailActivity.this.finish();				
			}
			
		});
		
		joinEvent.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EventDetailActivity.this, CameraSimpleActivity.class);
				// FROM_EVENT is the "from" value that makes CameraSimpleActivity forward to
				// CheckInEventActivity after a picked image.
				intent.putExtra("from", CameraSimpleActivity.FROM_EVENT);
				EventDetailActivity.this.startActivity(intent);
			}
			
		});
	}
	
	private void popUpInfoWindow(View v)
	{
		View picView = getLayoutInflater().inflate(R.layout.view_eventdetail_infopanel, null);
		// focusable is true so the popup takes focus and key input while shown.
		PopupWindow pop = new PopupWindow(picView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);		
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// PopupWindow needs a background drawable to be dismissed by an outside touch or the Back
		// key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Gravity.TOP with zero offsets places the popup at the top of the window that holds v.
		pop.showAtLocation(v, Gravity.TOP, 0, 0);
		
		TextView eventNameInfo = (TextView)picView.findViewById(R.id.eventdetail_infopanel_eventname);
		TextView userName = (TextView)picView.findViewById(R.id.eventdetail_infopanel_username);
		TextView joinerCount = (TextView)picView.findViewById(R.id.eventdetail_infopanel_usercount);
		TextView messageCount = (TextView)picView.findViewById(R.id.eventdetail_infopanel_messagecount);
		
		eventNameInfo.setText(eventNameText);
		// eventHomeData is a static field filled elsewhere; while it is null, the three fields
		// below keep their layout text.
		if(EventDetailView.eventHomeData != null)
		{
			userName.setText(EventDetailView.eventHomeData.getStartedBy().getUserName());		
			// Appending "" turns the count into a String, because setText(int) would treat an int
			// as a string resource id.
			joinerCount.setText(EventDetailView.eventHomeData.getJoinerCount()+"");
			messageCount.setText(EventDetailView.eventHomeData.getPicCount()+"");
		}
	}

	@Override
	protected void doTaskInBackground() {
		
	}

	@Override
	protected void doAfterTaskComplete() {
		
	}
}
