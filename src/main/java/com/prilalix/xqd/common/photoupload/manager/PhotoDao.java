/*
 * Reads and writes photo rows in PhotoManager's database. Single-row writes select the row by file
 * sign, and group-wide calls use the gid. Every read goes through query, which orders by _id, so
 * lists come in insertion order and findOne returns the earliest row that matches. Status is 0
 * when waiting and 1 while uploading, set by updateProgress, and 2 counts as uploaded for
 * findPending. The column names used here must match the create statement in PhotoManager.
 */
package com.prilalix.xqd.common.photoupload.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilalix.xqd.common.photoupload.model.PhotoItem;

import java.util.ArrayList;

/**
 * The photo table. A photo is found by its file sign (unique) or its row id; the photos of a group
 * list by their gid, and of one group by its code and gid, in the order taken.
 */
public class PhotoDao {

	/**
	 * Shared with PhotoManager, which creates this table under the same name.
	 */
	static final String TABLE = "photo";

	private final SQLiteOpenHelper helper;

	PhotoDao(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Stores a new photo with status 0 (waiting).
	 */
	public void insertPhoto(String uploadType, int seq, String path, String imgPath,
			String thumbPath, String gid, String code, String fileSign, int size, String imgType) {
		ContentValues values = new ContentValues();
		values.put("upload_type", uploadType);
		values.put("seq", seq);
		values.put("path", path);
		values.put("img_path", imgPath);
		values.put("thumb_path", thumbPath);
		values.put("gid", gid);
		values.put("code", code);
		values.put("file_sign", fileSign);
		values.put("size", size);
		values.put("img_type", imgType);
		values.put("status", 0);
		// A file sign already in the table breaks the UNIQUE constraint. insert then returns -1,
		// the result is not checked here, and the existing row stays.
		helper.getWritableDatabase().insert(TABLE, null, values);
	}

	public PhotoItem findPhotoByFileSign(String fileSign) {
		// file_sign is UNIQUE, so at most one row matches.
		return findOne("file_sign = ?", new String[] { fileSign });
	}

	public PhotoItem findPhotoById(int id) {
		// The int goes in as a string argument, and SQLite's integer affinity on _id still matches
		// 5 against "5".
		return findOne("_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * The first photo of the gid not yet uploaded (status other than 2), or null.
	 */
	public PhotoItem findPending(String gid) {
		// Both 0 and 1 count as pending, so a photo left at uploading is picked again. The _id
		// order means the earliest one comes first.
		return findOne("gid = ? and status <> 2", new String[] { gid });
	}

	public ArrayList<PhotoItem> queryPhotos(String code, String gid) {
		// The code argument is matched against the code column, which query reads back as the
		// photo name.
		return query("code = ? and gid = ?", new String[] { code, gid });
	}

	public ArrayList<PhotoItem> queryPhotosByGroup(String gid) {
		return query("gid = ?", new String[] { gid });
	}

	public void deleteGroup(String gid) {
		// Removes every photo row of the gid, whatever its code or status. The group table's row
		// for that gid stays.
		helper.getWritableDatabase().delete(TABLE, "gid = ?", new String[] { gid });
	}

	public void removeItem(String fileSign) {
		helper.getWritableDatabase().delete(TABLE, "file_sign = ?", new String[] { fileSign });
	}

	/**
	 * Sets the status whatever it was before.
	 */
	public void updateStatus(String fileSign, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		helper.getWritableDatabase().update(TABLE, values, "file_sign = ?", new String[] { fileSign });
	}

	/**
	 * Moves the photo to newStatus if it still has the status the caller read, or 1 (uploading),
	 * which updateProgress set since.
	 */
	public void updateStatus(String fileSign, int oldStatus, int newStatus) {
		ContentValues values = new ContentValues();
		values.put("status", newStatus);
		// Example: the caller read 0, then updateProgress set 1, so the row matches through
		// "status = 1" and still moves. A row already at 2 matches only when oldStatus is 2.
		helper.getWritableDatabase().update(TABLE, values, "file_sign = ? and (status = ? or status = 1)",
				new String[] { fileSign, String.valueOf(oldStatus) });
	}

	/**
	 * Records the upload's chunk count and index, the file length and the progress, and marks the
	 * photo as uploading (status 1).
	 */
	public void updateProgress(String fileSign, int chunkCount, int chunkIndex, int size, int progress) {
		ContentValues values = new ContentValues();
		values.put("chunk_count", chunkCount);
		values.put("chunk_index", chunkIndex);
		values.put("size", size);
		values.put("progress", progress);
		// Every progress report also forces status to 1, which the three-argument updateStatus
		// then accepts as a current state.
		values.put("status", 1);
		helper.getWritableDatabase().update(TABLE, values, "file_sign = ?", new String[] { fileSign });
	}

	private PhotoItem findOne(String selection, String[] args) {
		ArrayList<PhotoItem> list = query(selection, args);
		// The caller gets the lowest _id that matches, or null when none does.
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<PhotoItem> query(String selection, String[] args) {
		ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
		// Null columns select all of them, and "_id" as orderBy keeps insertion order.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				PhotoItem item = new PhotoItem();
				// Columns are looked up by name for every row. A name missing from the table makes
				// getColumnIndex return -1, and the read then fails.
				item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				item.setUploadType(cursor.getString(cursor.getColumnIndex("upload_type")));
				// The seq column becomes the group index, and code becomes the photo name.
				item.setGroupIndex(cursor.getInt(cursor.getColumnIndex("seq")));
				item.setPath(cursor.getString(cursor.getColumnIndex("path")));
				item.setImagePath(cursor.getString(cursor.getColumnIndex("img_path")));
				item.setThumbPath(cursor.getString(cursor.getColumnIndex("thumb_path")));
				item.setGroupGid(cursor.getString(cursor.getColumnIndex("gid")));
				item.setPhotoName(cursor.getString(cursor.getColumnIndex("code")));
				item.setFileSign(cursor.getString(cursor.getColumnIndex("file_sign")));
				item.setImageType(cursor.getString(cursor.getColumnIndex("img_type")));
				item.setUploadStatus(cursor.getInt(cursor.getColumnIndex("status")));
				item.setChunkCount(cursor.getInt(cursor.getColumnIndex("chunk_count")));
				// package_count is never written by this class, so rows read the table default of
				// 100.
				item.setPackageCount(cursor.getInt(cursor.getColumnIndex("package_count")));
				list.add(item);
			}
		} finally {
			// finally closes the cursor even if building an item throws.
			cursor.close();
		}
		return list;
	}
}
