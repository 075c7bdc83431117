/*
 * Touch handler that shows or hides MainActivity's tab bar and title according to how far the
 * finger has moved vertically since a baseline point, which is reset after each switch and on
 * finger lift.
 */
package com.velvaza.dibits.Listener;

import android.view.MotionEvent;
import android.view.View;

import com.velvaza.dibits.main.MainActivity;

public class RemoveTabBarListener implements View.OnTouchListener{

    /**
     * Baseline y of the current gesture; it is only meaningful while isFirst is false.
     */
    float pointDown = 0;
    boolean isFirst = true;

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        try{
            if(isFirst){
                pointDown = event.getY();
                isFirst = false;
            }

            float pointCurrent = event.getY();

            float f = pointCurrent - pointDown;

            // The threshold is 64 pixels either way: a baseline of y=300 and a move to y=370 gives
            // f=70, which shows the bars, while y=230 gives f=-70, which hides them. Both branches
            // reset the baseline so the next event starts a fresh measurement.
            if(f > 64){
                MainActivity.showTabbar();
                MainActivity.showTitle();
                isFirst = true;
                pointDown = 0;
            }else if(f<-64){
                MainActivity.hideTabbar();
                MainActivity.hideTitle();
                isFirst = true;
                pointDown = 0;
            }

            // Lifting the finger resets the baseline so the next gesture is measured from its own
            // first event.
            if(event.getAction() == MotionEvent.ACTION_UP){
                isFirst = true;
                pointDown = 0;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Returning false leaves the event unconsumed, so the view still scrolls normally.
        return false;
    }
}
