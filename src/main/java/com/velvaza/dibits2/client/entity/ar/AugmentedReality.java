/*
 * Mutable bean describing one augmented reality item together with its downloadable package. Every
 * field is a wrapper or String, so each starts null until its setter or the id constructor fills
 * it.
 */
package com.velvaza.dibits2.client.entity.ar;

public class AugmentedReality {

	private Integer arID;
	private String arName;
	private Integer engineVersion;
	private String photo;
	private String packagePath;
	/**
	 * Stored as given; nothing here compares it with the package at packagePath.
	 */
	private String packageMD5;
	/**
	 * Unboxing an unset size, for example assigning getPackageSize() to a long, throws
	 * NullPointerException.
	 */
	private Long packageSize;
	private String shareText;

	/**
	 * 默认构造函数
	 */
	public AugmentedReality() {
	}

	/**
	 * @param arID
	 */
	public AugmentedReality(Integer arID) {
		// Only the id is set; every other field stays null.
		this.arID = arID;
	}

	public Integer getArID() {
		return arID;
	}

	public void setArID(Integer arID) {
		this.arID = arID;
	}

	public String getArName() {
		return arName;
	}

	public void setArName(String arName) {
		this.arName = arName;
	}

	public Integer getEngineVersion() {
		return engineVersion;
	}

	public void setEngineVersion(Integer engineVersion) {
		this.engineVersion = engineVersion;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPackagePath() {
		return packagePath;
	}

	public void setPackagePath(String packagePath) {
		this.packagePath = packagePath;
	}

	public String getPackageMD5() {
		return packageMD5;
	}

	public void setPackageMD5(String packageMD5) {
		this.packageMD5 = packageMD5;
	}

	public Long getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(Long packageSize) {
		this.packageSize = packageSize;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

}
