/*
 * Wraps a bar view and moves it between parent ViewGroups. It remembers the current parent so that
 * each addBarView call detaches the view from the old parent before adding it to the new one.
 * Layout params come from the constructor, from the view itself through addLayoutParamRule, or
 * from each call.
 */
package com.velvaza.dibits.tabbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/***
 * 专门用于管理TABBAR 一般用于多个界面下的一些底部工具用的。
 * 
 * 
 */
public class TabBar{
	protected View barView;

	private ViewGroup barParent;

	private RelativeLayout.LayoutParams layoutParams;

	public TabBar() {
	};

	public TabBar(View barview) {
		this.barView = barview;
	}

	public TabBar(View barview, RelativeLayout.LayoutParams params) {
		this.barView = barview;
		this.layoutParams = params;
	}

	public final View getView() {
		return barView;
	}

	/**
	 * The removal must come first, because Android throws if a view that already has a parent is
	 * added to another.
	 */
	public void addBarView(ViewGroup newParent, ViewGroup.LayoutParams params) {
		if (barParent != null) {
			barParent.removeView(barView);
		}
		barParent = newParent;
		barParent.addView(barView, params);
	}

	public void addBarView(ViewGroup newParent) {
		if (barParent != null) {
			barParent.removeView(barView);
		}
		barParent = newParent;
		barParent.addView(barView, layoutParams);
	}

	/**
	 * Replaces the stored params with the view's own, so the rule goes on the params the view
	 * already uses; if those are not RelativeLayout params, the cast throws ClassCastException.
	 */
	public void addLayoutParamRule(int verb, int anchor) {
		this.layoutParams = (RelativeLayout.LayoutParams) barView.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.addRule(verb, anchor);
		}
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		barView.setLayoutParams(params);
	}

	/**
	 * Before layout the view's height is 0, so this falls back to the height requested in its
	 * layout params, for example 60 for HomeTabbar.
	 */
	public int getHeight() {
		return barView.getHeight() > 0 ? barView.getHeight() : barView
				.getLayoutParams().height;
	}

	/**
	 * Compares the wrapped views, so two TabBar objects around the same view count as equal.
	 */
	public boolean equal(TabBar tabBarView) {
		return barView.equals(tabBarView.getView());
	}

}
