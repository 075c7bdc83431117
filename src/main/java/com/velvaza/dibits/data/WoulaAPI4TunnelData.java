/*
 * Receives tunnel-data JSON strings through a TunnelDataUtils callback and forwards chosen fields
 * to an Android Handler as messages with what = ID_WOULAAPI_4_TUNNELDATA, each delayed 20 ms. A
 * caller registers an instance with api(handler, dataType), where dataType picks which of the
 * couponLink and badgeProgress keys are read, and clears the registration with apiNull(). The
 * registered instance keeps its handler and dataType fields, and handle() reads them on each
 * callback. handler4CouponLink is a separate helper that shows a coupon link in a popup sized to
 * the whole display, anchored to a given parent view.
 */
package com.velvaza.dibits.data;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.velvaza.dibits.R;
import com.velvaza.dibits.thing2.CouponLinkView;
import com.velvaza.dibits2.client.util.TunnelDataUtils;

import org.json.JSONObject;

public class WoulaAPI4TunnelData implements TunnelDataUtils.TunnelDataHandler {

	/**
	 * Message what code for every message posted by handle(). For type 3 the link and the badge
	 * value share it, so only the obj each message carries tells them apart.
	 */
	public static final int ID_WOULAAPI_4_TUNNELDATA = -5;
	
	/**
	 * Data types accepted by isDataType. Any other value makes api() register nothing.
	 */
	public static final int DATATYPE_COUPONLINK = 1;
	public static final int DATATYPE_BADGEPROGRESS = 2;
	public static final int DATATYPE_COUPONLINK_BADGEPROGRESS = 3;
	
	public static final String COUPONLINK = "couponLink";
	public static final String BADGEPROGRESS = "badgeProgress";
	
	private Handler handler;
	private int dataType;
	
	@Override
	public void handle(String tunnelDatas) {
		try {
			if (handler != null) {
				// A malformed string throws here and is caught below, so no message is posted.
				JSONObject jsonObj = new JSONObject(tunnelDatas);
				Object obj = null;
				switch (dataType) {
				case DATATYPE_COUPONLINK:
					if (jsonObj.has(COUPONLINK)) {
						obj = jsonObj.getString(COUPONLINK);
						Log.e("woula", "couponLink: " + obj);
					}
					break;
				case DATATYPE_BADGEPROGRESS:
					if (jsonObj.has(BADGEPROGRESS)) {
						// get() keeps the value's JSON type (number, object, string and so on),
						// unlike the getString used for couponLink.
						obj = jsonObj.get(BADGEPROGRESS);
					}
					break;
				case DATATYPE_COUPONLINK_BADGEPROGRESS:
					if (jsonObj.has(COUPONLINK)) {
						// The link goes out as its own message before the badge message queued
						// below. Both use the same 20 ms delay, so the link is posted first.
						handler.sendMessageDelayed(handler.obtainMessage(
								ID_WOULAAPI_4_TUNNELDATA, jsonObj.getString(COUPONLINK)), 20);
					}
					if (jsonObj.has(BADGEPROGRESS)) {
						obj = jsonObj.get(BADGEPROGRESS);
					}
					break;
				default:
					break;
				}
				
				// A missing key or an unknown dataType leaves obj null, and then nothing more is
				// posted.
				if (obj != null) {
					Message msg = handler
							.obtainMessage(ID_WOULAAPI_4_TUNNELDATA, obj);
					handler.sendMessageDelayed(msg, 20);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void api(Handler handler, int dataType) {
		try {
			if (handler != null && isDataType(dataType)) {
				WoulaAPI4TunnelData api4TunnelData = new WoulaAPI4TunnelData();
				api4TunnelData.handler = handler;
				api4TunnelData.dataType = dataType;
				// From here TunnelDataUtils holds this instance, and later tunnel data reaches it
				// through handle().
				TunnelDataUtils.setTunnelDataHandler(api4TunnelData);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void apiNull() {
		try {
			// Passing null as the handler stops tunnel data from reaching any WoulaAPI4TunnelData
			// instance.
			TunnelDataUtils.setTunnelDataHandler(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean isDataType(int dataType) {
		boolean result = false;
		switch (dataType) {
		case DATATYPE_COUPONLINK:
			result = true;
			break;
		case DATATYPE_BADGEPROGRESS:
		case DATATYPE_COUPONLINK_BADGEPROGRESS:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	public static void handler4CouponLink(Activity activity, String couponLink,
			View parent) {
		if (activity != null && couponLink != null && parent != null) {
			try {
				// Width and height of the full display in pixels, so the popup covers the whole
				// screen.
				int w = activity.getWindowManager().getDefaultDisplay()
						.getWidth();
				int h = activity.getWindowManager().getDefaultDisplay()
						.getHeight();

				CouponLinkView view = (CouponLinkView) activity
						.getLayoutInflater().inflate(R.layout.coupon_link_view,
								null);
				view.initData(activity, couponLink);

				final PopupWindow popupWindow = new PopupWindow(view, w, h);
				// Background, outside touch and focus are set before showing; focus lets the popup
				// take key input.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.update();
				popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						Log.e("woula", "onDismiss: ");
					}
				});
				view.setPopupWindow(popupWindow);

				view.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						Log.e("woula", "keyCode: " + keyCode);

						// Returning true consumes every key event delivered to the view; the key
						// code is only logged.
						return true;
					}
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
