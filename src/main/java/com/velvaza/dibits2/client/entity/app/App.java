/*
 * Holds one app's listing fields and offers static checks for whether an App has enough data to be
 * added or modified. Both checks read only the getters, so neither changes the object.
 */
package com.velvaza.dibits2.client.entity.app;

public class App {
	private int id;
	private String name;
	private String nickname;
	private String platform;
	private String icon;
	private String intro;
	private String url;

	public App(int id, String name, String nickname, String platform,
			String icon, String intro, String url) {
		this.id = id;
		this.name = name;
		this.nickname = nickname;
		this.platform = platform;
		this.icon = icon;
		this.intro = intro;
		this.url = url;
	}

	/**
	 * With this constructor id stays at its default 0, so validateAppInfoForModify rejects any App
	 * built this way, and the class has no setter to give it an id later.
	 */
	public App(String name, String nickname, String platform, String icon,
			String intro, String url) {
		this.name = name;
		this.nickname = nickname;
		this.platform = platform;
		this.icon = icon;
		this.intro = intro;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPlatform() {
		return platform;
	}

	public String getIcon() {
		return icon;
	}

	public String getIntro() {
		return intro;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Requires name, platform, icon and nickname to be non-null; id, intro and url are not
	 * checked, and an empty string passes.
	 */
	public static boolean validateAppInfoForAdd(App app) {
		if (app == null || app.getName() == null || app.getPlatform() == null
				|| app.getIcon() == null || app.getNickname() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the add checks plus id not 0, so a negative id passes.
	 */
	public static boolean validateAppInfoForModify(App app) {
		if (app == null || app.getId() == 0 || app.getName() == null
				|| app.getPlatform() == null || app.getIcon() == null
				|| app.getNickname() == null) {
			return false;
		}
		return true;
	}

}
