/*
 * A post list whose factory returns null from createOnTouchListener, so no touch listener is
 * supplied; the current activity from GlobalVariable goes to the AbsListView constructor.
 */
package com.velvaza.dibits.view;

import android.view.View;

import com.velvaza.dibits.data.GlobalVariable;

public class HomePostListView extends AbsListView {

    public HomePostListView() {
        super(GlobalVariable.getActivity(), new HomePostListViewFactory());
    }

    private static class HomePostListViewFactory extends
            AbsPostListViewFactory {

        @Override
        protected View.OnTouchListener createOnTouchListener() {
            return null;
        }
    }
}
