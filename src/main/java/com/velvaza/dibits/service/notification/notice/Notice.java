/*
 * Parses a push payload into a Notice. The "aps" object gives the ticker text and sound; the
 * "woula" object, chosen by its type field, gives the icon and the launch intent. create reads the
 * JSON twice: first into a Notice holding a plain WoulaInfo just to learn the type, then the
 * "woula" subtree alone into the subclass registered for that type. That subclass replaces the
 * first detail, and Notifier then reads icon, ticker, sound and intent from it.
 */
package com.velvaza.dibits.service.notification.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.velvaza.dibits.R;
import com.velvaza.dibits.main.MainActivity;
import com.velvaza.dibits.util.StringUtil;
import com.velvaza.dibits2.client.conversion.json.JsonEngine;

import java.util.HashMap;

/**
 * 推送消息：aps中的alert作为tickertext，
 * “woula”字段按type解析为对应的详情。
 *
 */
public class Notice {
	public static final String TYPE_COOL = "cool";
	public static final String TYPE_EVENT_BE_ATTENDED = "event_be_attended";
	public static final String TYPE_EVENT_CREATE = "event_create";
	public static final String TYPE_FOLLOW = "follow";
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_REPLY = "reply";
	public static final String TYPE_WEBVIEW = "web_view";
	
	private static final String DEAFULT_SOUNTD = "default";	
	private static HashMap<String, Class<? extends WoulaInfo>> typeMap;
	
	public static Notice create(String s){
		// The type table is built lazily on the first create call.
		if(Notice.typeMap==null) initTypeMap();
		if(StringUtil.isEmpty(s)) throw new IllegalArgumentException();
		Notice notice = JsonEngine.parseJson(s, Notice.class);
		
		String type = notice.getType();
		// A missing type or one absent from the table, e.g. "like", throws
		// UnsupportedOperationException.
		if(type==null || !typeMap.containsKey(type)) throw new UnsupportedOperationException();

		// cut out the "woula" object and parse it as the type-specific detail
		String infoString = JsonParser.parseString(s).getAsJsonObject().get("woula").toString();
		
		Class<? extends WoulaInfo> clazz = typeMap.get(type);
		WoulaInfo info = (WoulaInfo)JsonEngine.parseJson(infoString, clazz);
		notice.setDetailInfo(info);
		return notice;
	}

	private WoulaInfo woula;
	private AppSetting aps;

	public static class WoulaInfo{
		private String type;
		
		public int getIcon(){
            return R.drawable.status_icon_woula48x48;
        }

		/**
		 * Subclasses pick the target activity and extras. NEW_TASK lets the activity start from a
		 * non-activity context such as the receiver, and CLEAR_TOP closes activities above an
		 * existing instance of the target.
		 */
		public Intent wrapIntent(Context c){
			Intent intent  = new Intent(c, refActivity());
			putExtra(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return intent;
		}
		protected Class<? extends Activity> refActivity(){
			return MainActivity.class;
		}
		protected void putExtra(Intent intent){};
	}

	public void setDetailInfo(WoulaInfo info) {
		this.woula = info;
	}
	
	/**
	 * A payload without a "woula" object leaves woula null, so this throws a NullPointerException.
	 */
	public String getType(){
		return woula.type;
	}

	public String getTickerText() {
		return aps.alert;
	}
	
	public int getNotificationIcon(){
		return woula.getIcon();
	}

	public Intent readyIntent(Context c){
		return woula.wrapIntent(c);
	}
	
	public Uri getSoundUri(){
		String s = aps.sound;
		// An absent or "default" sound yields null, which Notifier turns into the system sound;
		// any other string is parsed as a URI.
		if(s==null || Notice.DEAFULT_SOUNTD.equals(s)) return null;
		return Uri.parse(s);
	}

	/**
	 * Keys equal the TYPE_ constants above; each maps to the detail class create instantiates.
	 */
	private static void initTypeMap() {
		typeMap = new HashMap<String, Class<? extends WoulaInfo>>();
		typeMap.put("cool", CoolInfo.class);
		typeMap.put("event_create", EventCreateInfo.class);
		typeMap.put("event_be_attended", EventBeAttendedInfo.class);
		typeMap.put("follow", FollowInfo.class);
		typeMap.put("message", MessageInfo.class);
		typeMap.put("reply", ReplyInfo.class);
		typeMap.put("web_view", WebViewInfo.class);
	}
	
	/**
	 * Its fields are filled only by JSON parsing; there are no setters.
	 */
	public static class AppSetting{
		private int badge;
		private String sound;
		private String alert;
	}
	
	@Override
	public String toString(){
		// Serializes back to JSON, which is what Notifier logs for the notice.
		return JsonEngine.generateJson(this);
	}
}
