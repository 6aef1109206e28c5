/*
 * Plain holder for one photo group, filled through setters and read through getters, with no logic
 * of its own. The photo list starts empty rather than null. setPhotos keeps the caller's list
 * object itself, so later changes to that list show through getPhotos too.
 */
package com.prilalix.xqd.common.photoupload.model;

import java.util.ArrayList;

/**
 * One photo group of the group list (结果列表): its code (照片名称), display name, minimum and
 * maximum counts, camera type, the gid of the list, and its stored photos.
 */
public class PhotoBucket {
	private String code;
	private String displayName;
	private int minCount;
	private int maxCount;
	private String cameraType;
	private String groupGid;
	private String path;
	/**
	 * Starts as an empty list, so getPhotos returns a list to add to until setPhotos is handed
	 * null.
	 */
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getMinCount() {
		return minCount;
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/** 相机类型, e.g. "系统" for the system camera. */
	public String getCameraType() {
		return cameraType;
	}

	public void setCameraType(String cameraType) {
		this.cameraType = cameraType;
	}

	public String getGroupGid() {
		return groupGid;
	}

	public void setGroupGid(String groupGid) {
		this.groupGid = groupGid;
	}

	public String getPath() {
		return path;
	}

	public ArrayList<PhotoItem> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<PhotoItem> photos) {
		this.photos = photos;
	}
}
