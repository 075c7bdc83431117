/*
 * Base for helper views that wrap one content view set through setView. It hands that view out
 * sized to fill a LinearLayout parent and inflates layouts through the activity held in
 * GlobalVariable.
 */
package com.velvaza.dibits.view;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velvaza.dibits.data.GlobalVariable;

import java.util.ArrayList;

/**
 * 
 * @Description: 用户自定义view 基类
 * 
 */
public abstract class BaseView {

	protected View contentView;
	/**
	 * Static, so one list is shared by every subclass and instance.
	 */
	protected static ArrayList<AsyncTask<? extends Object, ? extends Object, ? extends Object>> mTasks = new ArrayList<AsyncTask<? extends Object, ? extends Object, ? extends Object>>();

	/**
	 * 重载此方法完成具体view的操作
	 */
	protected void load() {

	}

	/**
	 * 设置当前view
	 */
	protected void setView(View view) {
		contentView = view;
	}

	public View getContentView() {
		// setView must have been called first. The fill-parent layout params are set again on
		// every call.
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return contentView;
	}

	protected static LayoutInflater getLayoutInflater() {
		return GlobalVariable.getActivity().getLayoutInflater();
	}
}
