package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.User.UserActivity;

/**
 * Click handler that opens UserActivity for the user ID given at construction, passing it as the
 * "userId" extra and asking for a fade transition.
 */
public class ToUserProfileListener implements View.OnClickListener {

    private int userId;

    public ToUserProfileListener(int userId) {
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(GlobalVariable.getActivity(),UserActivity.class);
        intent.putExtra("userId", userId);
        GlobalVariable.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        GlobalVariable.getActivity().startActivity(intent);
    }
}
