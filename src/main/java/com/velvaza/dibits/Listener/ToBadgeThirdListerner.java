package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.BadgeThirdActivity;

/**
 * Click handler that opens BadgeThirdActivity for the badge ID given at construction, passed as
 * the "badgeId" extra.
 */
public class ToBadgeThirdListerner implements View.OnClickListener {

    private int badgeId = 0;

    public ToBadgeThirdListerner(int badgeId) {
        this.badgeId = badgeId;
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent(GlobalVariable.getActivity(), BadgeThirdActivity.class);
        in.putExtra("badgeId", badgeId);
        GlobalVariable.getActivity().startActivity(in);
    }
}
