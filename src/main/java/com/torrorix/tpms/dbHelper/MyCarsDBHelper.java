/*
 * Stores cars as CarInfo rows (carId, plate, name, type) in cars_table of my_cars.db. carId is the
 * key used by update, delete and lookup, but the schema does not make it unique. Inserting a car
 * twice therefore leaves two rows, and update and delete both hit. mDB is opened lazily;
 * updateModel, deleteModel, getCount and closeDB close it, and the other methods leave it open.
 */
package com.torrorix.tpms.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrorix.tpms.dataModels.CarInfo;
import com.torrorix.tpms.tools.ContextVal;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆信息数据库操作
 */
public class MyCarsDBHelper extends SQLiteOpenHelper {
    /**
     * File name used by defaultDBHelper.
     */
    public static final String dbName = "my_cars.db";
    /**
     * Schema version passed by the two-argument constructor; onCreate runs only for a new file.
     */
    private static Integer Version = 1;
    /**
     * Cached handle; null means closed, and the next call reopens it.
     */
    private SQLiteDatabase mDB;
    /**
     * Column names must match the literals in createTableSQL.
     */
    private final String TABLENAME = "cars_table";
    private final String TABLE_COLUM_ID = "id";
    private final String TABLE_COLUM_CAR_ID = "carId";
    private final String TABLE_COLUM_CAR_NO = "carNo";
    private final String TABLE_COLUM_NAME = "name";
    private final String TABLE_COLUM_CAR_TYPE = "carType";

    /**
     * Full constructor that the shorter ones delegate to.
     */
    public MyCarsDBHelper(Context context,
                          String name,
                          SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    public MyCarsDBHelper(Context context,
                          String name,
                          int version) {
        this(context, name, null, version);
    }

    public MyCarsDBHelper(Context context,
                          String name) {
        this(context, name, Version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSQL());
    }

    /**
     * Creates a new helper over my_cars.db with the application context each time; every instance
     * keeps its own mDB.
     */
    public static MyCarsDBHelper defaultDBHelper() {
        Context appContext = ContextVal.getAppContext();
        return new MyCarsDBHelper(appContext, dbName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private String createTableSQL() {
        // carNo and name are declared varchar(20), but SQLite does not enforce the varchar
        // lengths.
        String sql = " Create table if not exists ";
        return sql + TABLENAME + "("
                + "id integer primary key autoincrement,"
                + "carId varchar(200),"
                + "carNo varchar(20),"
                + "name varchar(20),"
                + "carType integer" + ")";
    }

    public void insert(CarInfo model) {
        if (mDB == null) {
            // Opened for writing only if no handle is cached; a handle opened by an earlier read
            // is reused.
            mDB = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(TABLE_COLUM_CAR_ID, model.carId);
        values.put(TABLE_COLUM_CAR_NO, model.carNo);
        values.put(TABLE_COLUM_NAME, model.name);
        values.put(TABLE_COLUM_CAR_TYPE, model.carType);
        // There is no duplicate check on carId, and the handle stays open afterwards.
        mDB.insert(TABLENAME, null, values);
    }

    /**
     * 更新对象
     */
    public void updateModel(CarInfo model) {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(TABLE_COLUM_CAR_ID, model.carId);
        values.put(TABLE_COLUM_CAR_NO, model.carNo);
        values.put(TABLE_COLUM_NAME, model.name);
        values.put(TABLE_COLUM_CAR_TYPE, model.carType);
        // Rewrites all four columns of every row whose carId matches; if none matches, nothing
        // changes and the zero result is ignored.
        mDB.update(TABLENAME, values, TABLE_COLUM_CAR_ID + "=?", new String[]{model.carId});
        mDB.close();
        mDB = null;
    }

    /**
     * 关闭DB
     */
    public void closeDB() {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
    }

    /**
     * 对象删除
     */
    public void deleteModel(CarInfo model) {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        // Removes every row with this carId.
        mDB.delete(TABLENAME, TABLE_COLUM_CAR_ID + "=?", new String[]{model.carId});
        mDB.close();
        mDB = null;
    }

    /**
     * 对象查询
     */
    public List<CarInfo> getAllItems() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // No ORDER BY, so the list follows whatever order SQLite returns.
        String sql = String.format("select * from %s", TABLENAME);
        List<CarInfo> items = new ArrayList<CarInfo>();
        Cursor cursor = mDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            CarInfo temp = new CarInfo();
            temp.carId = cursor.getString(cursor.getColumnIndex(TABLE_COLUM_CAR_ID));
            temp.carNo = cursor.getString(cursor.getColumnIndex(TABLE_COLUM_CAR_NO));
            temp.carType = cursor.getInt(cursor.getColumnIndex(TABLE_COLUM_CAR_TYPE));
            temp.name = cursor.getString(cursor.getColumnIndex(TABLE_COLUM_NAME));
            items.add(temp);
        }
        cursor.close();
        return items;
    }

    /**
     * 根据carId获得car信息
     */
    public CarInfo getCarByCarId(String carId) {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        String sql = String.format("select * from %s where "
                        + "%s=?", TABLENAME,
                TABLE_COLUM_CAR_ID);
        CarInfo carInfo = null;
        // String.valueOf turns a null carId into the text "null".
        Cursor cursor = mDB.rawQuery(sql, new String[]{String.valueOf(carId)});
        // Each matching row overwrites carInfo, so with duplicates the last row returned wins;
        // null means no car has this id.
        while (cursor.moveToNext()) {
            carInfo = new CarInfo();
            carInfo.carId = cursor.getString(cursor.getColumnIndex(TABLE_COLUM_CAR_ID));
            carInfo.carNo = cursor.getString(cursor.getColumnIndex(TABLE_COLUM_CAR_NO));
            carInfo.carType = cursor.getInt(cursor.getColumnIndex(TABLE_COLUM_CAR_TYPE));
            carInfo.name = cursor.getString(cursor.getColumnIndex(TABLE_COLUM_NAME));
        }
        cursor.close();
        return carInfo;
    }

    /**
     * 获得数据表的数值数目
     */
    public int getCount() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        int count = 0;

        // Counts by walking every row, then closes the database.
        String sql = String.format("select * from %s", TABLENAME);
        Cursor cursor = mDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            count++;
        }

        cursor.close();
        mDB.close();
        mDB = null;

        return count;
    }

}
