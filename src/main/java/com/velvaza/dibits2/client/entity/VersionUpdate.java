package com.velvaza.dibits2.client.entity;

/**
 * Object Exemplo:<br>
 * VersionUpdate mVersion={latest_version=1,download_url=
 * "http://releases.example/releases/v1/dibits-v1.apk"};
 */
public class VersionUpdate {
	/** API Latest Version */
	private int latest_version;
	/** API DownLoad Url */
	private String download_url;

	/**
	 * Both values are set only here, and no setters exist.
	 */
	public VersionUpdate(int latest_version, String download_url) {
		this.latest_version = latest_version;
		this.download_url = download_url;

	}

	public int getLatest_version() {
		return latest_version;
	}

	public String getDownload_url() {
		return download_url;
	}

}
