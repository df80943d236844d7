/*
 * Keeps two SQLite tables in a database that the nested helper creates on first use. One table
 * holds package names; the other holds class names, each with a pair of flags. The constructor
 * only builds the helper, so open() must run before any read or write, because every other method
 * goes through the database it stores. close() ends that connection. The fetch methods return live
 * cursors that the caller has to close, while exist() scans the second table itself and closes its
 * own cursor.
 */
package com.jaltara.taskman.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBProvider {

	public static final String TABLE_NAME_IGNORE = "ignore";
	public static final String TABLE_NAME_NET = "net";
	public static final String TABLE_ID = "_id";
	public static final String TABLE_PACKAGE_NAME = "pname";

	public static final String TABLE_CLASS_NAME = "cname";
	public static final String TABLE_IS_WIFI = "wifi";
	public static final String TABLE_IS_3G = "third";

	private static final String CREATE_TABLE_IGNORE = "create table " + TABLE_NAME_IGNORE + " (" + TABLE_ID
			+ " integer primary key autoincrement, " + TABLE_PACKAGE_NAME + " text);";

	private static final String CREATE_TABLE_NET = "create table " + TABLE_NAME_NET + " (" + TABLE_ID
			+ " integer primary key autoincrement, " + TABLE_CLASS_NAME + " text, " + TABLE_IS_WIFI + " text, "
			+ TABLE_IS_3G + " text);";

	/**
	 * Raising the version makes the helper call onUpgrade on the next open, which drops both
	 * tables and recreates them empty, so all stored rows are lost.
	 */
	private static final String DATABASE_NAME = "db_zwq";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Null until open() runs; close(), the inserts, deletes, update and queries all use it.
	 */
	private SQLiteDatabase sqlOperater;
	private DatabaseHelper dbHelp;

	private final String TAG = "-DBProvider-";

	/**
	 * 数据库帮助类
	 *
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_IGNORE);
			db.execSQL(CREATE_TABLE_NET);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("drop table " + TABLE_NAME_IGNORE);
			db.execSQL("drop table " + TABLE_NAME_NET);
			onCreate(db);
		}
	}

	/**
	 * 创建db连接
	 *
	 */
	public DBProvider(Context context) {
		dbHelp = new DatabaseHelper(context);
	}

	/**
	 * 打开数据库
	 *
	 */
	public void open() {
		sqlOperater = dbHelp.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		sqlOperater.close();
	}

	/**
	 * 插入数据
	 *
	 */
	public long insert(String packageName) {
		ContentValues item = new ContentValues();
		item.put(TABLE_PACKAGE_NAME, packageName);
		return sqlOperater.insert(TABLE_NAME_IGNORE, TABLE_ID, item);
	}

	/**
	 * 插入一条防联网信息到数据库
	 *
	 * @param className
	 *            类名
	 * @param isWifi
	 *            在WIFI下是否提醒
	 * @param is3G
	 *            在3G/2G下是否提醒
	 */
	public long insertNet(String className, boolean isWifi, boolean is3G) {
		ContentValues item = new ContentValues();
		item.put(TABLE_CLASS_NAME, className);
		item.put(TABLE_IS_WIFI, isWifi);
		item.put(TABLE_IS_3G, is3G);
		return sqlOperater.insert(TABLE_NAME_NET, TABLE_ID, item);
	}

	/**
	 * 删除数据
	 *
	 */
	public void delete(String packageName) {
		// Removes every row whose package name matches, duplicates included.
		sqlOperater.delete(TABLE_NAME_IGNORE, TABLE_PACKAGE_NAME + "=?", new String[] { packageName });
	}

	/**
	 * 删除防联网信息
	 *
	 * @param className
	 *            类名
	 */
	public void deleteNet(String className) {
		sqlOperater.delete(TABLE_NAME_NET, TABLE_CLASS_NAME + "=?", new String[] { className });
	}

	/**
	 * Rewrites both flags on every row with this class name and leaves the name unchanged; a name
	 * with no row updates nothing, and no row is inserted.
	 */
	public void updateNet(String className, boolean isWifi, boolean is3G) {
		ContentValues item = new ContentValues();
		item.put(TABLE_IS_WIFI, isWifi);
		item.put(TABLE_IS_3G, is3G);
		sqlOperater.update(TABLE_NAME_NET, item, TABLE_CLASS_NAME + "=?", new String[] { className });

	}

	/**
	 * 查询所有数据
	 *
	 */
	public Cursor fetch() {
		return sqlOperater.query(TABLE_NAME_IGNORE, new String[] { TABLE_ID, TABLE_PACKAGE_NAME }, null,
				null, null, null, null);
	}

	/**
	 * 从数据库取出所有的防联网信息
	 *
	 */
	public Cursor fetchNet() {
		return sqlOperater.query(TABLE_NAME_NET, new String[] { TABLE_ID, TABLE_CLASS_NAME, TABLE_IS_WIFI,
				TABLE_IS_3G }, null, null, null, null, null);
	}

	/**
	 * 判断当前名称是否在数据库中
	 *
	 */
	public boolean exist(String cName) {
		// The scan ends at the first match. Any exception is printed and leaves the result false,
		// and the cursor is closed in every case.
		boolean result = false;
		Cursor cur = fetchNet();
		try {
			if (cur.moveToFirst()) {
				do {
					String sName = cur.getString(cur.getColumnIndexOrThrow(TABLE_CLASS_NAME));
					if (sName.equals(cName)) {
						result = true;
					}

				} while (cur.moveToNext() && !result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cur.close();
		}
		return result;
	}
}
