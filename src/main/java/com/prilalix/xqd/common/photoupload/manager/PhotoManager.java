/*
 * A single SQLiteOpenHelper for the photo upload database, made once by getInstance. Both DAOs
 * hold this helper, so they work on the same database file and connection. The upload queue lives
 * on the same single object, so every caller shares one queue. onCreate builds both tables the
 * first time the database file is opened.
 */
package com.prilalix.xqd.common.photoupload.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the photo database: the photo table (one row per taken photo) and the group table (the
 * group list stored per gid), with one DAO for each, and the upload queue.
 */
public class PhotoManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "qd_photo_upload";
	private static final int DB_VERSION = 1;

	/**
	 * Set once by getInstance and kept for the life of the process.
	 */
	private static PhotoManager instance;

	private final PhotoDao photoDao;
	private final GroupDao groupDao;
	/**
	 * One queue per process, because the manager itself is made only once.
	 */
	private final UploadQueue uploadQueue = new UploadQueue();

	private PhotoManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		photoDao = new PhotoDao(this);
		groupDao = new GroupDao(this);
	}

	/**
	 * synchronized so that two threads asking at the same time can't each build a helper.
	 */
	public static synchronized PhotoManager getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps the long-lived singleton from holding on to an
			// activity.
			instance = new PhotoManager(context.getApplicationContext());
		}
		return instance;
	}

	public PhotoDao getPhotoDao() {
		return photoDao;
	}

	public GroupDao getGroupDao() {
		return groupDao;
	}

	public UploadQueue getUploadQueue() {
		return uploadQueue;
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not yet exist, and "if not
	 * exists" also guards a repeat run.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// package_count is the unit of the progress broadcast's index; the uploader sends a
		// percent, so a photo has 100.
		db.execSQL("create table if not exists " + PhotoDao.TABLE + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "upload_type TEXT,"
				+ "seq INTEGER,"
				+ "path TEXT,"
				+ "img_path TEXT,"
				+ "thumb_path TEXT,"
				+ "gid TEXT,"
				+ "code TEXT,"
				+ "file_sign TEXT UNIQUE,"
				+ "size INTEGER,"
				+ "img_type TEXT,"
				+ "status INTEGER DEFAULT 0,"
				+ "chunk_count INTEGER DEFAULT 0,"
				+ "chunk_index INTEGER DEFAULT 0,"
				+ "progress INTEGER DEFAULT 0,"
				+ "package_count INTEGER DEFAULT 100"
				+ ");");
		// gid as primary key allows one row per gid, which is what lets GroupDao's
		// CONFLICT_REPLACE overwrite a group.
		db.execSQL("create table if not exists " + GroupDao.TABLE + "("
				+ "gid TEXT PRIMARY KEY,"
				+ "user_code TEXT,"
				+ "extra TEXT,"
				+ "json TEXT"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
