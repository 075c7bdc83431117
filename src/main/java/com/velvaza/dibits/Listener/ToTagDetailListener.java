package com.velvaza.dibits.Listener;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.velvaza.dibits.WoulaAnimation;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.main.TagDetailActivity;

/**
 * Click handler that hides the tab bar and opens TagDetailActivity for one tag. When a layout is
 * given, that layout first slides out, and the activity starts only once the animation ends;
 * otherwise it starts at once.
 */
public class ToTagDetailListener implements View.OnClickListener {

    private int tagID;
    private LinearLayout layout = null;

    /**
     * Built once per listener by WoulaAnimation from the screen height in GlobalVariable, so every
     * click on this listener reuses the same animation object and replaces its listener.
     */
    TranslateAnimation moveOut = WoulaAnimation.getInstance().getTranslate(0, 0.0f, 0, GlobalVariable._ScreenHeight, 2500, true);

    public ToTagDetailListener(int tagID) {
        this.tagID = tagID;
    }

    public ToTagDetailListener(int tagID, LinearLayout layout) {
        this.tagID = tagID;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Runs before either path, so the tab bar is already hidden while the layout animates out.
        MainActivity.hideTabbar();
        if (layout != null) {
            moveOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Navigation waits for the animation's end, so the layout is visibly gone
                    // before TagDetailActivity appears.
                    gotoActivity();
                }
            });
            layout.startAnimation(moveOut);
        } else {
            gotoActivity();
        }
    }

    private void gotoActivity() {
        Intent intent = new Intent(GlobalVariable.getActivity(), TagDetailActivity.class);
        intent.putExtra("tagID", tagID);
        GlobalVariable.getActivity().startActivity(intent);
        GlobalVariable.getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
