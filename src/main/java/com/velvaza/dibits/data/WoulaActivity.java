/*
 * Base Activity that, on creation, gives the HTTP client a user ID loader from UserAgent if it
 * reports none, stores itself in GlobalVariable on create and on resume, and reports create,
 * resume and pause to the MobclickAgent analytics agent. Each resume and pause also asks the
 * runtime for a garbage collection. The class further carries public integer codes and a long set
 * of public string constants, UMEvent names and UMLabel names, that subclasses and other classes
 * can refer to by name.
 */
package com.velvaza.dibits.data;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.velvaza.dibits2.client.util.DibitsHttpClient;
import com.umeng.analytics.MobclickAgent;

public class WoulaActivity extends Activity {
	/**
	 * Codes at the top of the int range: ALL_SHOW is 2147483646, ALL_HIDE 2147483645 and
	 * ID_FOR_TEST_WIDTH 2147483644. They are distinct from each other and from the -5 code in
	 * WoulaAPI4TunnelData.
	 */
	public static final int ALL_SHOW = Integer.MAX_VALUE - 1;
	public static final int ALL_HIDE = Integer.MAX_VALUE - 2;
	/**
	 * Delay in milliseconds that goes with ALL_SHOW and ALL_HIDE by name; it equals the 20 ms
	 * WoulaAPI4TunnelData uses when posting.
	 */
	public static final int ALL_SHOW_HIDE_DELAYMILLIS = 20;
	public static final int ID_FOR_TEST_WIDTH = Integer.MAX_VALUE - 3;
	/**
	 * Delay in milliseconds that goes with ID_FOR_TEST_WIDTH by name, half the 20 ms above.
	 */
	public static final int ID_FOR_TEST_WIDTH_DELAYMILLIS = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The loader is set only when the client reports none, so a second onCreate does not
			// replace an existing one. The logs show the value before and after.
			if (DibitsHttpClient.isNotUserIDLoader()) {
				Log.e("woula", "-------- start ------- DibitsHttpClient.setUserIDLaoder: "
						+ DibitsHttpClient.getUserIDLoader());
				DibitsHttpClient.setUserIDLaoder(UserAgent.getCurrentUser());
				Log.e("woula", "--------  end  ------- DibitsHttpClient.setUserIDLaoder: "
						+ DibitsHttpClient.getUserIDLoader());
			}
		} catch (Throwable e) {
			// Any failure, including one from UserAgent, is printed and swallowed, so onCreate
			// still goes on to register the activity below.
			e.printStackTrace();
		}

		// Hands this activity to the analytics agent's error hook on every creation.
		MobclickAgent.onError(this);
		// Stored on create as well as on resume, so the shared reference is already set before the
		// first onResume runs.
		GlobalVariable.setActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stored again on each resume, so GlobalVariable points at whichever WoulaActivity came to
		// the foreground last. onPause does not clear it.
		GlobalVariable.setActivity(this);
		// Paired with MobclickAgent.onPause below, so each resume reported to the agent is matched
		// by a pause.
		MobclickAgent.onResume(this);
		Log.e("woula", "-------- WoulaActivity onResume gc --------");
		// System.gc() is only a request; the runtime may run a collection or ignore it.
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reported on every pause, including pauses that come before the activity finishes.
		MobclickAgent.onPause(this);
		Log.e("woula", "-------- WoulaActivity onPause gc --------");
		System.gc();
	}

	/**
	 * Each constant here is a compile-time String, so Java copies its text into every class that
	 * reads it. After changing a value, those classes must be recompiled too, or they keep the old
	 * text.
	 */
	public static final String UMEventEventOne = "eventOne";
	public static final String UMEventZoneOne = "zoneOne";
	public static final String UMEventZoneSearch = "zoneSearch";
	public static final String UMEventSearchTT = "SearchTT";
	public static final String UMEventCityChoose = "CityChoose";

	/**
	 * Values in this block are written mostly in capitalised form, like "User" and "Viewer", and
	 * equal the constant name after the UMEvent prefix.
	 */
	public static final String UMEventUser = "User";
	public static final String UMEventViewer = "Viewer";
	public static final String UMEventUserAllLike = "UserAllLike";
	public static final String UMEventUserAllPost = "UserAllPost";
	public static final String UMEventAbout = "About";
	public static final String UMEventEvent = "event";
	public static final String UMEventThing = "Thing";
	public static final String UMEventOnePost = "OnePost";

	public static final String UMEventLook_Hot = "Look_Hot";

	/**
	 * The value "new_register" is not the name after the prefix, unlike most entries, so search by
	 * value when tracing it.
	 */
	public static final String UMEventRegister = "new_register";

	public static final String UMEventTagPost = "TagPost";
	public static final String UMEventTagOne = "TagOne";

	/**
	 * Every value in this run begins with "P_" and repeats the name after UMEvent exactly.
	 */
	public static final String UMEventP_TakeTag = "P_TakeTag";
	public static final String UMEventP_Handle = "P_Handle";
	public static final String UMEventP_TakeThing = "P_TakeThing";
	public static final String UMEventP_HaveThing = "P_HaveThing";
	public static final String UMEventP_WantThing = "P_WantThing";
	public static final String UMEventP_LikeThing = "P_LikeThing";
	public static final String UMEventP_HateThing = "P_HateThing";
	public static final String UMEventP_ReHave = "P_ReHave";
	public static final String UMEventP_ReWant = "P_ReWant";
	public static final String UMEventP_ReLike = "P_ReLike";
	public static final String UMEventP_ReHate = "P_ReHate";
	public static final String UMEventP_Event = "P_Event";
	public static final String UMEventP_PhotoThing = "P_PhotoThing";

	public static final String UMEventFollowerFriend = "FollowerFriend";
	/**
	 * Carries the UMLabel prefix among UMEvent names, and its value is lower case with underscores
	 * like the UMLabel blocks further down.
	 */
	public static final String UMLabelShowUserAllPost = "show_user_all_post";

	public static final String UMEventMessageAll = "MessageAll";

	/**
	 * "zone" is a separate string from "zoneOne" and "zoneSearch" above; equality on strings sees
	 * no prefix relation.
	 */
	public static final String UMEventZone = "zone";
	public static final String UMEventEventPromotion = "eventPromotion";

	public static final String UMAddBuyLink = "AddBuyLink";

	/**
	 * "More" differs from UMLabelMore's "more" only by case. Java string comparison is
	 * case-sensitive, so the two are different keys.
	 */
	public static final String UMEventMore = "More";
	public static final String UMEventPhoto_Camera = "Photo_Camera";

	public static final String UMEventApps = "apps";

	public static final String UMEventLoading = "Loading";
	/**
	 * "Signin" likewise differs from UMLabelSignin's "signin" only in case.
	 */
	public static final String UMEventSignin = "Signin";
	public static final String UMEventSignup_Info = "Signup_Info";
	public static final String UMEventSignup_AddFriends = "Signup_AddFriends";

	public static final String UMEventMessageOne = "MessageOne";
	public static final String UMEventNotifyAt = "NotifyAt";
	public static final String UMEventNotifyReply = "NotifyReply";
	public static final String UMEventHavePhotoWall = "HavePhotoWall";
	public static final String UMEventWantPhotoWall = "WantPhotoWall";
	public static final String UMEventMT_NewsFeed = "MT_NewsFeed";
	public static final String UMEventMT_Explore = "MT_Explore";
	public static final String UMEventMT_Event = "MT_Event";
	public static final String UMEventMT_Me = "MT_Me";
	public static final String UMEventDLG_Reply = "DLG_Reply";
	public static final String UMEventU_MoreInfo = "U_MoreInfo";
	public static final String UMEventU_MoreInfo_Me = "U_MoreInfo_Me";
	public static final String UMEventU_EditInfo = "U_EditInfo";
	public static final String UMEventPostLocation = "PostLocation";
	public static final String UMEventLook_Explore = "Look_Explore";
	public static final String UMEventLook_Event = "Look_Event";

	// swipe screen
	public static final String UMLabelRotation_device = "rotation_device";
	/**
	 * From here most UMLabel values are the constant name after "UMLabel" with its first letter
	 * lower-cased, e.g. UMLabelFlash_on gives "flash_on".
	 */
	public static final String UMLabelPrivate_in_app_on = "private_in_app_on";
	public static final String UMLabelPrivate_in_app_off = "private_in_app_off";
	public static final String UMLabelFlash_on = "flash_on";
	public static final String UMLabelFlash_off = "flash_off";
	public static final String UMLabelTurn_camera = "turn_camera";
	public static final String UMLabelTake_photo_btn = "take_photo_btn";
	public static final String UMLabelUser_icon_from_camera = "user_icon_from_camera";
	public static final String UMLabelThing_icon = "thing_icon";
	public static final String UMLabelThing_meta = "thing_meta";
	public static final String UMLabelHave_btn = "have_btn";
	public static final String UMLabelHave_look = "have_look";
	public static final String UMLabelWant_btn = "want_btn";
	public static final String UMLabelPost_photo = "post_photo";
	public static final String UMLabelCancel = "cancel";
	public static final String UMLabelDouble_click = "double_click";
	public static final String UMLabelPress_and_hold_photo = "press_and_hold_photo";
	public static final String UMLabelSwipe_have = "swipe_have";
	public static final String UMLabelSwipe_want = "swipe_want";

	// add photo

	public static final String UMLabelUser_icon = "user_icon";
	public static final String UMLabelUser_name = "user_name";
	public static final String UMLabelThing_name = "thing_name";
	public static final String UMLabelText_content = "text_content";
	public static final String UMLabelChange_photo = "change_photo";
	/**
	 * Each service has one string for off and one for on, so a state change is a different value,
	 * not a flag on one value.
	 */
	public static final String UMLabelSns_sina_off = "sns_sina_off";
	public static final String UMLabelSns_sina_on = "sns_sina_on";
	public static final String UMLabelSns_qq_off = "sns_qq_off";
	public static final String UMLabelSns_qq_on = "sns_qq_on";
	public static final String UMLabelSns_douban_off = "sns_douban_off";
	public static final String UMLabelSns_douban_on = "sns_douban_on";
	public static final String UMLabelSns_renren_off = "sns_renren_off";
	public static final String UMLabelSns_renren_on = "sns_renren_on";
	public static final String UMLabelPost_location = "post_location";
	public static final String UMLabelPost_flag = "post_flag";
	/**
	 * "post_thing" is a separate string from "post_thing_down" and "post_photo" declared elsewhere
	 * in the class.
	 */
	public static final String UMLabelPost_thing = "post_thing";
	public static final String UMLabelPost_event = "post_event";
	public static final String UMLabelSend = "send";

	// main swipe
	public static final String UMLabelSwipe_event = "swipe_event";
	public static final String UMLabelSwipe_event_icon = "swipe_event_icon";
	/**
	 * "more" is lower case, distinct from UMEventMore's "More".
	 */
	public static final String UMLabelMore = "more";
	public static final String UMLabelMore_thing = "more_thing";
	public static final String UMLabelMore_event = "more_event";
	public static final String UMLabelEnter_app = "enter_app";
	public static final String UMLabelFlash = "flash";

	// main tab
	public static final String UMLabelAdd_thing_common = "add_thing_common";
	/**
	 * "add_manual_edit" shares the "add_" start with the two labels around it but is its own
	 * value.
	 */
	public static final String UMLabelAdd_manual_edit = "add_manual_edit";
	public static final String UMLabelAdd_user_common = "add_user_common";
	public static final String UMLabelBar_reply = "bar_reply";
	public static final String UMLabelCancel_x = "cancel_x";
	public static final String UMLabelHandle_click = "handle_click";
	public static final String UMLabelBlank = "blank";
	public static final String UMLabelHandle_drag = "handle_drag";
	public static final String UMLabelClick_have_blank = "click_have_blank";
	public static final String UMLabelClick_have_flag = "click_have_flag";
	public static final String UMLabelClick_have_more = "click_have_more";
	public static final String UMLabelClick_have_photo = "click_have_photo";
	public static final String UMLabelClick_want_blank = "click_want_blank";
	public static final String UMLabelClick_want_flag = "click_want_flag";
	public static final String UMLabelClick_want_more = "click_want_more";
	public static final String UMLabelClick_want_photo = "click_want_photo";
	/**
	 * Seven numbered values, promotion_0 to promotion_6, are written out one by one; nothing here
	 * builds them from an index, so an eighth needs a new constant.
	 */
	public static final String UMLabelPromotion_0 = "promotion_0";
	public static final String UMLabelPromotion_1 = "promotion_1";
	public static final String UMLabelPromotion_2 = "promotion_2";
	public static final String UMLabelPromotion_3 = "promotion_3";
	public static final String UMLabelPromotion_4 = "promotion_4";
	public static final String UMLabelPromotion_5 = "promotion_5";
	public static final String UMLabelPromotion_6 = "promotion_6";
	public static final String UMLabelClick_photo = "click_photo";

	public static final String UMLabelPost_user_icon = "post_user_icon";
	public static final String UMLabelPost_user_name = "post_user_name";
	public static final String UMLabelPost_timestamp = "post_timestamp";
	public static final String UMLabelPost_text = "post_text";
	public static final String UMLabelPost_thing_down = "post_thing_down";
	public static final String UMLabelPost_reply = "post_reply";
	public static final String UMLabelPost_relike = "post_relike";
	/**
	 * "post_relike2" and "post_rehate2" are strings apart from "post_relike" and "post_rehate",
	 * not variants of them.
	 */
	public static final String UMLabelPost_relike2 = "post_relike2";
	public static final String UMLabelPost_rehate = "post_rehate";
	public static final String UMLabelPost_rehate2 = "post_rehate2";
	public static final String UMLabelPost_repost_user_icon = "post_repost_user_icon";
	/**
	 * The reply_ labels follow the same pattern as the post_ labels above, e.g. "reply_user_icon"
	 * beside "post_user_icon".
	 */
	public static final String UMLabelReply_blank = "reply_blank";
	public static final String UMLabelReply_user_icon = "reply_user_icon";
	public static final String UMLabelReply_user_name = "reply_user_name";
	public static final String UMLabelReply_timestamp = "reply_timestamp";
	public static final String UMLabelReply_text = "reply_text";
	public static final String UMLabelReply_reply = "reply_reply";
	public static final String UMLabelReply_more = "reply_more";

	public static final String UMLabelDelete_tag = "delete_tag";
	public static final String UMLabelModify_tag = "modify_tag";

	// thing
	public static final String UMLabelAlbum = "album";
	public static final String UMLabelCamera_click = "camera_click";

	// login and logup
	public static final String UMLabelSex_male = "sex_male";
	public static final String UMLabelSex_female = "sex_female";
	public static final String UMLabelSex_other = "sex_other";
	/**
	 * "sex_city" is a different value from UMLabelCity's "city" in the same block.
	 */
	public static final String UMLabelSex_city = "sex_city";
	public static final String UMLabelAge = "age";
	public static final String UMLabelGender = "gender";
	public static final String UMLabelConstellation = "constellation";
	public static final String UMLabelHobby = "hobby";
	public static final String UMLabelJob = "job";
	public static final String UMLabelCity = "city";
	public static final String UMLabelCompany = "company";
	public static final String UMLabelSchool = "school";
	public static final String UMLabelIntroduction = "introduction";
	/**
	 * These four carry no _on or _off suffix, so they are distinct from the on/off pairs declared
	 * earlier.
	 */
	public static final String UMLabelSns_sina = "sns_sina";
	public static final String UMLabelSns_qq = "sns_qq";
	public static final String UMLabelSns_douban = "sns_douban";
	public static final String UMLabelSns_renren = "sns_renren";
	public static final String UMLabelFollow_one = "follow_one";
	public static final String UMLabelFollow_all = "follow_all";
	/**
	 * Lower-case "signin" and "signup", distinct from UMEventSignin's "Signin".
	 */
	public static final String UMLabelSignin = "signin";
	public static final String UMLabelSignup = "signup";
	public static final String UMLabelPassword = "password";
	public static final String UMLabelName = "name";
	public static final String UMLabelWoula_logo = "woula_logo";

	/**
	 * Five contact_from_ values, one per source named in the constant.
	 */
	public static final String UMLabelContact_from_renren = "contact_from_renren";
	public static final String UMLabelContact_from_username = "contact_from_username";
	public static final String UMLabelContact_from_sina = "contact_from_sina";
	public static final String UMLabelContact_from_qq = "contact_from_qq";
	public static final String UMLabelContact_from_douban = "contact_from_douban";

	// me
	public static final String UMLabelHead_blank = "head_blank";
	/**
	 * "user_icon_from_album" is a separate string from "user_icon_from_camera" and from plain
	 * "user_icon".
	 */
	public static final String UMLabelUser_icon_from_album = "user_icon_from_album";
	public static final String UMLabelPhoto_from_album = "photo_from_album";
	public static final String UMLabelPhoto_from_camera = "photo_from_camera";
	public static final String UMLabelPhoto_from_camera_front = "photo_from_camera_front";
	public static final String UMLabelUnfollow = "unfollow";
	public static final String UMLabelFollow = "follow";
	public static final String UMLabelRetake_photo = "retake_photo";
	public static final String UMLabelEdit = "edit";
	public static final String UMLabelEmail = "email";
	public static final String UMLabelTitle = "title";
	/**
	 * One of the camel-case values, "followersAndFriends", unlike the underscore style of its
	 * neighbours.
	 */
	public static final String UMLabelFollowersAndFriends = "followersAndFriends";

	public static final String UMLabelTab_show = "tab_show";
	public static final String UMLabelTab_tags = "tab_tags";
	public static final String UMLabelPull_down_header = "pull_down_header";

	/**
	 * Also camel case: "enterPage".
	 */
	public static final String UMLabelEnterPage = "enterPage";
	// tag from Group
	public static final String UMLabelTag = "tag";
	/**
	 * Numbered values run from tag_from_group_2 to tag_from_group_10, nine in all, beside plain
	 * "tag" above.
	 */
	public static final String UMLabelTag_from_group_2 = "tag_from_group_2";
	public static final String UMLabelTag_from_group_3 = "tag_from_group_3";
	public static final String UMLabelTag_from_group_4 = "tag_from_group_4";
	public static final String UMLabelTag_from_group_5 = "tag_from_group_5";
	public static final String UMLabelTag_from_group_6 = "tag_from_group_6";
	public static final String UMLabelTag_from_group_7 = "tag_from_group_7";
	public static final String UMLabelTag_from_group_8 = "tag_from_group_8";
	public static final String UMLabelTag_from_group_9 = "tag_from_group_9";
	public static final String UMLabelTag_from_group_10 = "tag_from_group_10";

	// setting
	public static final String UMLabelSetting_profile = "setting_profile";
	/**
	 * The setting_ values share a prefix, but each is a whole string of its own.
	 */
	public static final String UMLabelSetting_sync = "setting_sync";
	public static final String UMLabelSetting_notice = "setting_notice";
	public static final String UMLabelSetting_logout = "setting_logout";
	public static final String UMLabelMe_feedback = "me_feedback";

	public static final String UMLabelMe_star = "me_star";
	public static final String UMLabelMe_about = "me_about";
	/**
	 * "return" is only string content here; the keyword rule applies to the constant's name, not
	 * its value.
	 */
	public static final String UMLabelReturn = "return";
	public static final String UMLabelForget_password = "forget_password";

	// find friends
	public static final String UMLabelMore_find_friends = "more_find_friends";
	public static final String UMLabelFriend_follower = "friend_follower";

	// notice
	public static final String UMLabelMore_notice = "more_notice";
	/**
	 * "more_message" is distinct from UMEventMessageAll's "MessageAll" and UMEventMessageOne's
	 * "MessageOne".
	 */
	public static final String UMLabelMore_message = "more_message";
	public static final String UMLabelFavorite = "favorite";
	public static final String UMLabelEnter_staff_favorites = "enter_staff_favorites";
	public static final String UMLabelEnter_latest = "enter_latest";
	public static final String UMLabelEnter_tending_today = "enter_tending_today";

	/**
	 * Six click_event_ values, one per constant, each repeating the name after UMLabel in lower
	 * case.
	 */
	public static final String UMLabelClick_event_name = "click_event_name";
	public static final String UMLabelClick_event_count = "click_event_count";
	public static final String UMLabelClick_event_icon = "click_event_icon";
	public static final String UMLabelClick_event_text = "click_event_text";
	public static final String UMLabelClick_event_blank = "click_event_blank";
	public static final String UMLabelClick_event_join = "click_event_join";

	public static final String UMLabelIcon = "icon";
	/**
	 * Two keyboard_ values, one per action named in the constant.
	 */
	public static final String UMLabelKeyboard_hide = "keyboard_hide";
	public static final String UMLabelKeyboard_search = "keyboard_search";
	/**
	 * "blank_area" is distinct from "blank", "head_blank" and the click_*_blank values elsewhere
	 * in the class.
	 */
	public static final String UMLabelBlank_area = "blank_area";

}
