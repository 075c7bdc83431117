package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.EventDetailActivity;

/**
 * Click handler that opens EventDetailActivity for one event, passing its ID and name as the
 * "eventId" and "eventName" extras. The fade transition is requested on the activity held by
 * GlobalVariable.
 */
public class ToEventDetailListener implements View.OnClickListener{
    private String eventName;
    private int eventId;

    public ToEventDetailListener(int eventId, String eventName) {
        this.eventId = eventId;
        this.eventName = eventName;
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent(GlobalVariable.getActivity(),EventDetailActivity.class);
        in.putExtra("eventId", eventId);
        in.putExtra("eventName", eventName);
        GlobalVariable.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        GlobalVariable.getActivity().startActivity(in);
    }
}
