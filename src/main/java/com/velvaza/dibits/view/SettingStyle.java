/*
 * Named setting kinds. The three `SettingStyleNotify` constants are grouped apart from the rest by
 * a blank line.
 */
package com.velvaza.dibits.view;

enum SettingStyle
{
	SettingStyleFindFriends, SettingStyleMessage, SettingStyleNotification,
	SettingStyleSync, SettingStyleChangeInfo, SettingStylePush, SettingStyleLanguage,
	SettingStyleAccount,
	SettingStyleAbout, SettingStyleFeedBack, SettingStyleStar,
	
	SettingStyleNotifyFriendRequest, SettingStyleNotifyReply, SettingStyleNotifyAt
}
