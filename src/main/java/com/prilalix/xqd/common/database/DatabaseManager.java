/*
 * Opens or creates an SQLite database through a private SQLiteOpenHelper subclass. On first
 * creation it builds a driver_type table and a num_secret_key table of key strings. When upgrading
 * from an older schema version it adds columns to driver_type. open must run first: it opens the
 * database writable, which triggers onCreate or onUpgrade as needed, and only then does db hold a
 * handle.
 */
package com.prilalix.xqd.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
	
	private DatabaseOpenHelper dbOpenHelper;
	private SQLiteDatabase db;
	
	public void open(Context ctx, String databaseName, int version){
		dbOpenHelper = new DatabaseOpenHelper(ctx, databaseName, null, version);
		db = dbOpenHelper.getWritableDatabase();
	}
	
	private class DatabaseOpenHelper extends SQLiteOpenHelper{
		public DatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		/**
		 * 1驱动类型表
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists driver_type("
					+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"//随版本取驱动的字段
					+"type string,"
					+"name string,"
					+"os string,"
					+"drivertype string,"
					+"driverversion string,"
					+"driver string,"
					+"app_version string,"//随应用版本取驱动
					+"eqstyle string"//带USB:KEYBOARD,带蓝牙：BT,带支付宝软件：A
					+");");
			/**
			 * 用于存储设备签名秘钥和公钥
			 */
			db.execSQL("create table if not exists num_secret_key("
					+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"//随版本取驱动的字段
					+"usereqno string,"
					+"publickey string,"
					+"privatekey string"
					+");");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A database at version 1 gets both app_version and eqstyle; one at version 2 or 3
			// gets only eqstyle; version 4 and above gets neither.
			if(oldVersion<=1){
				db.execSQL("alter table driver_type add app_version string;");
			}
			if(oldVersion<=3){
				db.execSQL("alter table driver_type add eqstyle string;");
			}
		}
	}

}
