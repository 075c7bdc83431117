/*
 * Click handler that opens CheckInByPost for one thing, passing the url, the thing's name and ID
 * and the rehave flag as intent extras. The activity it launches from is read from GlobalVariable
 * at click time, not captured when the listener is built.
 */
package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.Checkin.CheckInByPost;
import com.velvaza.dibits2.client.entity.thing.TinyThing;

public class RehaveRewantListener implements View.OnClickListener{
    private TinyThing thing;
    private String url;
    /**
     * Passed on as the "isRehave" extra; the handler itself never branches on it.
     */
    private boolean isRehave;

    public RehaveRewantListener(TinyThing thing, String url, boolean isRehave) {
        this.thing = thing;
        this.url = url;
        this.isRehave = isRehave;
    }

    @Override
    public void onClick(View view) {
        Intent in = new Intent(GlobalVariable.getActivity(), CheckInByPost.class);
        in.putExtra("url", url);
        in.putExtra("thingName", thing.getThingName());
        in.putExtra("thingId", thing.getID());
        in.putExtra("isRehave", isRehave);
        GlobalVariable.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        GlobalVariable.getActivity().startActivity(in);
    }
}
