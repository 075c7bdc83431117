/*
 * Hosts a drawer layout around a page a subclass supplies. The subclass calls the two-argument
 * onCreate with its own content view, which is added into the content_page container. The drawer
 * panel, header placeholder, handle background and camera icon are looked up and kept in static
 * fields that other classes can reach. The activity listens to the drawer and hides the tab bar
 * through MainActivity when the drawer starts to close. onResume brings the handle background and
 * camera icon back to full opacity.
 */
package com.velvaza.dibits.frame;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;
import com.velvaza.dibits.drawer.Drawer;
import com.velvaza.dibits.main.MainActivity;

public class DibitsDrawerActivity extends WoulaActivity implements
		Drawer.OnDrawerListener {
	public static final String LogTag = "woula.drawer";
	// 中间嵌入的容器
	public static LinearLayout contentPage;
	// 抽屉的header的空容器
	public static ImageView headerBarEmptey;
	// 抽屉手柄的背景
	public static ImageView handle_bg_view;
	// 抽屉手柄的背景的像机图片
	public static ImageView camera_icon;

	// 抽屉main
	public static Drawer mDrawer;
	public static View headerAndTag;
	public static FrameLayout drawerContent;

	/**
	 * Layout errors are caught and printed, so a failure partway leaves the later static fields
	 * unset or still holding views from an earlier instance.
	 */
	protected void onCreate(Bundle savedInstanceState, View drawerContent) {
		super.onCreate(savedInstanceState);
		try {
			GlobalVariable.setActivity(this);

			setContentView(R.layout.activityview_drawer);
			contentPage = (LinearLayout) findViewById(R.id.content_page);
			// 动态填充提供的view  如果 填充相同的view会有异常
			contentPage.addView(drawerContent);
			
			mDrawer = (Drawer) findViewById(R.id.mypanel);
			mDrawer.setOnPanelListener(this);

			headerBarEmptey = (ImageView) findViewById(R.id.drawer_header_emptey);
			handle_bg_view = (ImageView) findViewById(R.id.handle_bg_view);
			camera_icon = (ImageView) findViewById(R.id.camera_icon);
			headerAndTag=findViewById(R.id.header_and_tag);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		
		super.onResume();
		Log.e(LogTag,"------- onResume");
		// 重置透明度
		try {
				// 255 is fully opaque for the int form of ImageView.setAlpha.
				handle_bg_view.setAlpha(255);
				camera_icon.setAlpha(255);
		} catch (Throwable e) {
			e.printStackTrace();
		}


	}

	@Override
	public void onDrawerClosed(Drawer panel) {

	}

	@Override
	public void onDrawerCloseStart(Drawer panel) {
		Log.e(LogTag,"------- onDrawerCloseStart");
		try {
			MainActivity.hideTabbar();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDrawerOpened(Drawer panel) {

	}

}
