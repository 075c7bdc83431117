package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.thing2.Thing2Activity;

/**
 * Click handler that opens Thing2Activity for the thing ID given at construction, passed as the
 * "thingId" extra.
 */
public class ToThingProfileListener implements View.OnClickListener {

    private int thingId;

    public ToThingProfileListener(int thingId) {
        this.thingId = thingId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(GlobalVariable.getActivity(), Thing2Activity.class);
        intent.putExtra("thingId", thingId);
        GlobalVariable.getActivity().startActivity(intent);
    }
}
