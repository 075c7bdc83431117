/*
 * Mutable description of a hobby zone: name, photo with its height and width, post count, tag
 * lists and a linked AugmentedReality. The AR id lives both in the arID field and in the
 * AugmentedReality object, and setArID keeps the two in step.
 */
package com.velvaza.dibits2.client.entity.zone;

import com.velvaza.dibits2.client.entity.ar.AugmentedReality;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.List;

public class HobbyZone {
	private Integer hobbyZoneID;
	private String hobbyZoneName;
	private String hobbyZonePhoto;
	/**
	 * Photo dimensions are boxed and stay null until set; nothing here ties them to the photo
	 * string.
	 */
	private Integer hobbyZonePhotoHeight;
	private Integer hobbyZonePhotoWidth;
	private Integer hobbyZonePostCount;
	private List<Tag> hobbyZoneAllTags;
	private List<Tag> hobbyZoneDefaultTags;
	private Integer arID;
	private AugmentedReality augmentedReality;

	public Integer getHobbyZoneID() {
		return hobbyZoneID;
	}

	public void setHobbyZoneID(Integer hobbyZoneID) {
		this.hobbyZoneID = hobbyZoneID;
	}

	public String getHobbyZoneName() {
		return hobbyZoneName;
	}

	public void setHobbyZoneName(String hobbyZoneName) {
		this.hobbyZoneName = hobbyZoneName;
	}

	public String getHobbyZonePhoto() {
		return hobbyZonePhoto;
	}

	public void setHobbyZonePhoto(String hobbyZonePhoto) {
		this.hobbyZonePhoto = hobbyZonePhoto;
	}

	public Integer getHobbyZonePhotoHeight() {
		return hobbyZonePhotoHeight;
	}

	public void setHobbyZonePhotoHeight(Integer hobbyZonePhotoHeight) {
		this.hobbyZonePhotoHeight = hobbyZonePhotoHeight;
	}

	public Integer getHobbyZonePhotoWidth() {
		return hobbyZonePhotoWidth;
	}

	public void setHobbyZonePhotoWidth(Integer hobbyZonePhotoWidth) {
		this.hobbyZonePhotoWidth = hobbyZonePhotoWidth;
	}

	public Integer getHobbyZonePostCount() {
		return hobbyZonePostCount;
	}

	public void setHobbyZonePostCount(Integer hobbyZonePostCount) {
		this.hobbyZonePostCount = hobbyZonePostCount;
	}

	public List<Tag> getHobbyZoneAllTags() {
		return hobbyZoneAllTags;
	}

	public void setHobbyZoneAllTags(List<Tag> hobbyZoneAllTags) {
		this.hobbyZoneAllTags = hobbyZoneAllTags;
	}

	public List<Tag> getHobbyZoneDefaultTags() {
		return hobbyZoneDefaultTags;
	}

	public void setHobbyZoneDefaultTags(List<Tag> hobbyZoneDefaultTags) {
		this.hobbyZoneDefaultTags = hobbyZoneDefaultTags;
	}

	public AugmentedReality getAugmentedReality() {
		return augmentedReality;
	}

	public void setAugmentedReality(AugmentedReality augmentedReality) {
		this.augmentedReality = augmentedReality;
	}

	/**
	 * Prefers the attached object's id and falls back to the arID field only when no object is
	 * attached, so setArID(3) followed by setAugmentedReality(null) still returns 3.
	 */
	public Integer getArID() {
		return augmentedReality != null ? augmentedReality.getArID() : arID;
	}

	/**
	 * Updates the attached object in place, or creates a new AugmentedReality from the id when
	 * none is attached, so a later getArID reads it from the object.
	 */
	public void setArID(Integer arID) {
		this.arID = arID;
		if (augmentedReality != null)
			augmentedReality.setArID(arID);
		else
			augmentedReality = new AugmentedReality(arID);
	}
}
