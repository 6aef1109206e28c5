/*
 * Mutable record of one photo as the upload screens handle it: its files, its group and how far
 * its upload has got. The same type also serves as the grid's add-photo cell, told apart only by
 * the add-button flag. A cell made that way keeps default values in every other field.
 */
package com.prilalix.xqd.common.photoupload.model;

/**
 * One row of the photo table, or the add-photo placeholder cell of a group grid.
 * Upload status: 0 waiting, 1 uploading, 2 uploaded, -1 failed.
 */
public class PhotoItem {
	/**
	 * Stays at its default 0 unless set, as on the placeholder cell.
	 */
	private int id;
	private String uploadType = "";
	private int groupIndex;
	private String path;
	private String imagePath;
	private String thumbPath;
	private String groupGid;
	private String photoName;
	private String fileSign;
	private String imageType;
	/**
	 * Defaults to 0, which the status table above reads as waiting, so a new item counts as not
	 * yet uploaded.
	 */
	private int uploadStatus;
	private int chunkCount;
	private int packageCount;
	/**
	 * Defaults to false, so an item is a real photo unless setAddButton(true) is called.
	 */
	private boolean addButton;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	/** Index of the photo's group on the screen (seq column). */
	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	/** The file that is uploaded. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The file shown in the preview, and in the grid when there is no thumbnail. */
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getGroupGid() {
		return groupGid;
	}

	public void setGroupGid(String groupGid) {
		this.groupGid = groupGid;
	}

	/** The code (照片名称) of the group the photo was taken for. */
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	/** The group code, sent as the photo type of the upload. */
	public String getFileName() {
		return photoName;
	}

	public String getFileSign() {
		return fileSign;
	}

	public void setFileSign(String fileSign) {
		this.fileSign = fileSign;
	}

	/** "jpg" or "qdimg". */
	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public int getChunkCount() {
		return chunkCount;
	}

	public void setChunkCount(int chunkCount) {
		this.chunkCount = chunkCount;
	}

	public int getPackageCount() {
		return packageCount;
	}

	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}

	/** True for the add-photo placeholder cell, which has no row. */
	public boolean isAddButton() {
		return addButton;
	}

	public void setAddButton(boolean addButton) {
		this.addButton = addButton;
	}
}
