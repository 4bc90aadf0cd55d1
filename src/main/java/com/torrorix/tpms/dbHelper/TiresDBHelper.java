/*
 * Keeps tire records in one SQLite table, one row per TireInfo; the table is created when the
 * database is first opened and is never migrated, because onUpgrade does nothing. Every method
 * shares one lazily opened connection held in mDB. insert, getAllItems and deleteAllItems leave it
 * open for the next call, while updateModel, deleteModel and getCount close it and reset the
 * field, so the following call reopens it. Rows are matched on the text column tire_id, which
 * holds the tire_id number written as a string, so an update or delete reaches every row with that
 * number.
 */
package com.torrorix.tpms.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrorix.tpms.dataModels.TireInfo;

import java.util.ArrayList;
import java.util.List;

public class TiresDBHelper extends SQLiteOpenHelper {

	/**
	 * Schema version passed on by the two-argument constructor; with onUpgrade empty, raising it
	 * leaves an existing table and its rows exactly as they were.
	 */
	private static Integer Version = 1;
	private final String kTableName = "tire_table";
	private final String kColumnId = "id";
	private final String kTireId = "tire_id";
	private final String kPosition_name = "position_name";
	private final String kPosition_voice = "position_voice";
	private final String kBleCode = "ble_code";
	private final String kVersionInfo = "versionInfo";
	private final String kIsFront = "isFront";
	private final String kPresure = "presure";
	private final String kTemperature = "temperature";
	private final String kBattery = "battery";
	private final String kMacAddress = "mac_address";
	private final String kBleInfo = "ble_info";
	private final String kIsLinkException = "isLinkException";

	/**
	 * Single connection reused across calls and opened on demand by whichever method runs first;
	 * null means closed or never opened.
	 */
	private SQLiteDatabase mDB;


	public TiresDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public TiresDBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public TiresDBHelper(Context context, String name) {
		this(context, name, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	 * tire_id is stored as varchar but getAllItems reads it back with Integer.parseInt, so every
	 * row must hold a decimal integer there. isFront and isLinkException are kept as integers.
	 * Because of "if not exists", running this again against an existing table changes nothing.
	 */
	private String createTableSQL() {
		return " Create table if not exists " + kTableName + "(" +
				kColumnId + " integer primary key autoincrement," +
				kTireId + " varchar(10)," +
				kPosition_name + " varchar(100)," +
				kPosition_voice + " varchar(100)," +
				kBleCode + " varchar(10)," +
				kVersionInfo + " varchar(200)," +
				kPresure + " float," +
				kTemperature + " float," +
				kBattery + " float," +
				kMacAddress + " varchar(30)," +
				kBleInfo + " varchar(200)," +
				kIsLinkException + " integer," +
				kIsFront + " integer" +
				")";
	}

	public void insert(TireInfo tireInfo) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		// The int is turned into text so it matches the varchar column and the string arguments
		// that updateModel and deleteModel bind; for example, 3 is stored as "3".
		values.put(kTireId, "" + tireInfo.tire_id);
		values.put(kPosition_name, tireInfo.position_name);
		values.put(kPosition_voice, tireInfo.position_voice);
		values.put(kBleCode, tireInfo.ble_code);
		values.put(kVersionInfo, tireInfo.versionInfo);
		values.put(kPresure, tireInfo.presure);
		values.put(kTemperature, tireInfo.temperature);
		values.put(kBattery, tireInfo.battery);
		values.put(kIsFront, tireInfo.isFront);
		values.put(kMacAddress, tireInfo.macAddress);
		values.put(kBleInfo, tireInfo.bleInfo);
		values.put(kIsLinkException, tireInfo.isLinkException);

		mDB.insert(kTableName, null, values);
	}

	public void updateModel(TireInfo tireInfo) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put(kTireId, "" + tireInfo.tire_id);
		values.put(kPosition_name, tireInfo.position_name);
		values.put(kPosition_voice, tireInfo.position_voice);
		values.put(kBleCode, tireInfo.ble_code);
		values.put(kVersionInfo, tireInfo.versionInfo);
		values.put(kPresure, tireInfo.presure);
		values.put(kTemperature, tireInfo.temperature);
		values.put(kBattery, tireInfo.battery);
		values.put(kIsFront, tireInfo.isFront);
		values.put(kMacAddress, tireInfo.macAddress);
		values.put(kBleInfo, tireInfo.bleInfo);
		values.put(kIsLinkException, tireInfo.isLinkException);

		String whereClause = kTireId + "=?";
		String args[] = {"" + tireInfo.tire_id};
		// Overwrites every column of each row whose tire_id matches. If no row matches, nothing is
		// changed and no row is added, so a tire must have been inserted first.
		mDB.update(kTableName, values, whereClause, args);
		// Closing here also drops a connection left open by an earlier insert or read; the next
		// call gets a fresh one from getWritableDatabase.
		mDB.close();
		mDB = null;
	}

	public void closeDB() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
	}

	public void deleteModel(TireInfo tireInfo) {
		if (mDB == null) {
			mDB = getWritableDatabase();
		}
		String whereClause = kTireId + "=?";
		String args[] = {"" + tireInfo.tire_id};
		mDB.delete(kTableName, whereClause, args);
		mDB.close();
		mDB = null;
	}

	/**
	 * Builds one new TireInfo per row, in the order the query returns them, and leaves the
	 * connection open; an empty table gives an empty list.
	 */
	public List<TireInfo> getAllItems() {
		if (mDB == null) {
			mDB = getReadableDatabase();
		}
		String ss = String.format("select * from %s", kTableName);
		List<TireInfo> array = new ArrayList<>();
		Cursor cur = mDB.rawQuery(ss, null);
		while (cur.moveToNext()) {
			TireInfo tireInfo = new TireInfo();
			// A null or non-numeric tire_id makes parseInt throw NumberFormatException, which
			// aborts the whole read before the cursor is closed.
			tireInfo.tire_id = Integer.parseInt(cur.getString(cur.getColumnIndex(kTireId)));
			tireInfo.position_name = cur.getString(cur.getColumnIndex(kPosition_name));
			tireInfo.position_voice = cur.getString(cur.getColumnIndex(kPosition_voice));
			tireInfo.ble_code = cur.getString(cur.getColumnIndex(kBleCode));
			tireInfo.versionInfo = cur.getString(cur.getColumnIndex(kVersionInfo));
			tireInfo.presure = cur.getFloat(cur.getColumnIndex(kPresure));
			tireInfo.temperature = cur.getFloat(cur.getColumnIndex(kTemperature));
			tireInfo.battery = cur.getFloat(cur.getColumnIndex(kBattery));
			tireInfo.isFront = cur.getInt(cur.getColumnIndex(kIsFront));
			tireInfo.macAddress = cur.getString(cur.getColumnIndex(kMacAddress));
			tireInfo.bleInfo = cur.getString(cur.getColumnIndex(kBleInfo));
			tireInfo.isLinkException = cur.getInt(cur.getColumnIndex(kIsLinkException));

			array.add(tireInfo);
		}
		cur.close();
		return array;
	}

	/**
	 * Removes every row in one statement and keeps the connection open.
	 */
	public void deleteAllItems() {
		if (mDB == null) {
			mDB = getReadableDatabase();
		}
		String ss = String.format("delete from %s", kTableName);
		mDB.execSQL(ss);
	}

	/**
	 * Counts by stepping through every row of a full select, then closes the connection; a table
	 * of four tires returns 4 and an empty one returns 0.
	 */
	public int getCount() {
		if (mDB == null) {
			mDB = getReadableDatabase();
		}
		String ss = String.format("select * from %s", kTableName);
		Cursor cur = mDB.rawQuery(ss, null);
		int count = 0;
		while (cur.moveToNext()) {
			count++;
		}
		cur.close();
		mDB.close();
		mDB = null;
		return count;
	}

}
