/*
 * Click handler that opens BadgeSecondaryActivity for the user ID given at construction, passed as
 * the "userId" extra.
 */
package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.BadgeSecondaryActivity;

public class ToBadgeSecondaryListener implements View.OnClickListener {

    private int userId;

    public ToBadgeSecondaryListener(int userId) {
        this.userId = userId;
    }

    @Override
    public void onClick(View view) {
        Intent in = new Intent(GlobalVariable.getActivity(), BadgeSecondaryActivity.class);
        in.putExtra("userId", userId);
        GlobalVariable.getActivity().startActivity(in);
    }
}
