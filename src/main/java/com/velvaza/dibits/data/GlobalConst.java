/*
 * Holds process-wide constants and two mutable statics. The storage paths are computed once, when
 * the class is first initialized.
 */
package com.velvaza.dibits.data;

import android.os.Environment;

import com.velvaza.dibits2.client.entity.user.FollowUser;

import java.util.ArrayList;

/**
 * Only static members; the private constructor blocks instances.
 */
public final class GlobalConst {
	// 三星I9100，拍照方向需要特殊处理
	public static final String I9100 = "GT-I9100";

	// 图片缓存目录
	public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory() + "/woula/cache";

	// 系统相机照片目录
	public static final String SYSTEM_PHOTO_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";

	// 发布照片的边长(px)
	public static int postPhotoLength = PhotoUploader.CROPSIZE_POST_PHOTO;

	// 最近@过的人
	public static ArrayList<FollowUser> recentAtPeopleList = new ArrayList<FollowUser>();

	private GlobalConst() {
	}
}
