/*
 * Mutable description of a brand zone, with its tag lists, post count and a linked
 * AugmentedReality object. The AR id is kept in two places, the arID field and the
 * AugmentedReality object, and setArID writes both.
 */
package com.velvaza.dibits2.client.entity.zone;

import com.velvaza.dibits2.client.entity.ar.AugmentedReality;
import com.velvaza.dibits2.client.entity.tag.Tag;

import java.util.List;

public class BrandZone {
	private Integer brandZoneID;
	private String brandZoneName;
	private String brandZonePhoto;
	private Integer brandZonePostCount;
	private List<Tag> brandZoneAllTags;
	private List<Tag> brandZoneDefaultTags;
	private Integer arID;
	private AugmentedReality augmentedReality;

	public Integer getBrandZoneID() {
		return brandZoneID;
	}

	public void setBrandZoneID(Integer brandZoneID) {
		this.brandZoneID = brandZoneID;
	}

	public String getBrandZoneName() {
		return brandZoneName;
	}

	public void setBrandZoneName(String brandZoneName) {
		this.brandZoneName = brandZoneName;
	}

	public String getBrandZonePhoto() {
		return brandZonePhoto;
	}

	public void setBrandZonePhoto(String brandZonePhoto) {
		this.brandZonePhoto = brandZonePhoto;
	}

	public Integer getBrandZonePostCount() {
		return brandZonePostCount;
	}

	public void setBrandZonePostCount(Integer brandZonePostCount) {
		this.brandZonePostCount = brandZonePostCount;
	}

	public List<Tag> getBrandZoneAllTags() {
		return brandZoneAllTags;
	}

	public void setBrandZoneAllTags(List<Tag> brandZoneAllTags) {
		this.brandZoneAllTags = brandZoneAllTags;
	}

	public List<Tag> getBrandZoneDefaultTags() {
		return brandZoneDefaultTags;
	}

	public void setBrandZoneDefaultTags(List<Tag> brandZoneDefaultTags) {
		this.brandZoneDefaultTags = brandZoneDefaultTags;
	}

	public AugmentedReality getAugmentedReality() {
		return augmentedReality;
	}

	/**
	 * Replaces the object without touching the arID field.
	 */
	public void setAugmentedReality(AugmentedReality augmentedReality) {
		this.augmentedReality = augmentedReality;
	}

	/**
	 * Reads only the attached object, so it returns null while none is attached, for example after
	 * setAugmentedReality(null), even if setArID stored an id earlier.
	 */
	public Integer getArID() {
		return augmentedReality != null ? augmentedReality.getArID() : null;
	}

	/**
	 * Keeps both copies in step: with an object attached it updates that object's id, otherwise it
	 * creates one from the id, so setArID(7) on a zone with no AugmentedReality attaches a new one
	 * built from 7.
	 */
	public void setArID(Integer arID) {
		this.arID = arID;
		if (augmentedReality != null)
			augmentedReality.setArID(arID);
		else
			augmentedReality = new AugmentedReality(arID);
	}
}
