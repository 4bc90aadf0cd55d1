/*
 * Persists tire alarm records (TireExceptionInfo) in err_report_table of report.db and reads them
 * back newest first, optionally filtered by car, time range and alarm type. Every method opens mDB
 * lazily. Most methods close it and reset it to null when done, while insert, getAllItems,
 * getItemsByCarId and deleteAllItems leave it open until closeDB or the next closing method runs.
 * Read-status and car-name updates apply by carId to all of that car's rows at once.
 */
package com.torrorix.tpms.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrorix.tpms.dataModels.TireExceptionInfo;
import com.torrorix.tpms.enums.TireErrType;
import com.torrorix.tpms.tools.ContextVal;

import java.util.ArrayList;
import java.util.List;

public class ErrRecordDBHelper extends SQLiteOpenHelper {

    /**
     * Schema version for the two-argument constructor; SQLiteOpenHelper runs onCreate only when
     * the database file does not yet exist.
     */
    private static Integer Version = 1;
    /**
     * Cached handle; null means closed, so the next call reopens it.
     */
    private SQLiteDatabase mDB;
    /**
     * Column names used in queries; they must match the literals in createTableSQL, which spells
     * the columns out again.
     */
    private final String kTableName = "err_report_table";
    private final String kColumnId = "id";
    private final String kExceptionId = "exceptionId";
    private final String kCarType = "carType";
    private final String kCarName = "carName";
    private final String kCarNo = "carNo";
    private final String kCarId = "carId";
    private final String kTireId = "tire_id";
    private final String kCreatedTime = "createdTime";
    private final String kErrType = "errType";
    private final String kErrValue = "errValue";
    private final String kIsRead = "isRead";

    /**
     * Full constructor that the shorter ones delegate to.
     */
    public ErrRecordDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ErrRecordDBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * Convenience constructor used by getDBHelper; takes the class-wide Version.
     */
    public ErrRecordDBHelper(Context context, String name) {
        this(context, name, Version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSQL());
    }

    /**
     * Builds a new helper over report.db with the application context on each call, so each caller
     * gets its own mDB and must close it itself.
     */
    public static ErrRecordDBHelper getDBHelper() {
        Context appContext = ContextVal.getAppContext();
        String dbName = "report.db";
        return new ErrRecordDBHelper(appContext, dbName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // 建表SQL
    private String createTableSQL() {
        // The statement uses if not exists, so it leaves an existing table untouched.
        String sql = " Create table if not exists ";
        return sql + kTableName + "("
                + "id integer primary key autoincrement,"
                + "exceptionId varchar(20),"
                + "carType int,"
                + "carName varchar(100),"
                + "carNo varchar(50),"
                + "carId varchar(200),"
                + "tire_id int,"
                + "createdTime bigint,"
                + "errType int,"
                + "isRead int,"
                + "errValue float" + ")";
    }

    // 插入普通的对象
    public void insert(TireExceptionInfo model) {
        // Writes need a writable handle; a handle already opened by an earlier read is reused as
        // is.
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(kExceptionId, model.exceptionId);
        values.put(kCarType, model.carType);
        values.put(kCarName, model.carName);
        values.put(kCarNo, model.carNo);
        values.put(kCarId, model.carId);
        values.put(kTireId, model.tire_id);
        values.put(kCreatedTime, model.createdTime);
        values.put(kErrType, model.errType);
        values.put(kErrValue, model.errValue);
        values.put(kIsRead, model.isRead);
        // The handle stays open after inserting, so repeated inserts reuse it.
        mDB.insert(kTableName, null, values);
    }

    // 关闭DB
    public void closeDB() {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
    }

    // 删除普通的对象
    public void deleteModel(TireExceptionInfo model) {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        // Removes every row with this exceptionId; a null id becomes the text "null" through
        // string concatenation.
        mDB.delete(kTableName, kExceptionId + "=?", new String[]{"" + model.exceptionId});
        mDB.close();
        mDB = null;
    }

    // 删除报警信息
    public void deleteExceptionIds(List<String> exceptionIds) {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        // Each id is deleted with its own statement; an empty list still opens and closes the
        // database.
        String[] ids = new String[exceptionIds.size()];
        ids = exceptionIds.toArray(ids);

        for (int i = 0; i < ids.length; i++) {
            mDB.delete(kTableName, kExceptionId + "=?", new String[]{ids[i]});
        }
        mDB.close();
        mDB = null;
    }

    // 获取所有的对象
    public List<TireExceptionInfo> getAllItems() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // Newest first by createdTime; the handle is left open after the read.
        String sql = String.format("select * from %s order by %s %s", kTableName, kCreatedTime, "DESC");
        List<TireExceptionInfo> items = new ArrayList<TireExceptionInfo>();
        Cursor cursor = mDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            TireExceptionInfo temp = new TireExceptionInfo();
            temp.exceptionId = cursor.getString(cursor.getColumnIndex(kExceptionId));
            temp.carType = cursor.getInt(cursor.getColumnIndex(kCarType));
            temp.carName = cursor.getString(cursor.getColumnIndex(kCarName));
            temp.carNo = cursor.getString(cursor.getColumnIndex(kCarNo));
            temp.carId = cursor.getString(cursor.getColumnIndex(kCarId));
            temp.tire_id = cursor.getInt(cursor.getColumnIndex(kTireId));
            temp.createdTime = cursor.getLong(cursor.getColumnIndex(kCreatedTime));
            temp.errType = cursor.getInt(cursor.getColumnIndex(kErrType));
            temp.errValue = cursor.getFloat(cursor.getColumnIndex(kErrValue));
            items.add(temp);
        }
        cursor.close();
        return items;
    }

    // 按车辆、时间段和报警类型查询对象
    public List<TireExceptionInfo> getItemsByCarId(String carId, long dateStart,
                                                   long dateEnd, int errType) {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // Picks one of four query shapes: carId null or not, and errType equal to ErrTypeNone (no
        // type filter) or not. Times and errType are formatted straight into the SQL, while carId
        // is bound through args; both time bounds are inclusive. Example: carId null, a type N
        // other than ErrTypeNone, and dates 100 to 200 give where createdTime >= 100 and
        // createdTime <= 200 and errType=N.
        String sql = null;
        String[] args = null;
        if (carId == null) {
            // 不输入carId时
            if (errType == TireErrType.ErrTypeNone.getCode()) {
                sql = String.format("select * from %s where %s >= %d and "
                                + "%s <= %d", kTableName,
                        kCreatedTime, dateStart, kCreatedTime, dateEnd);
            } else {
                sql = String.format("select * from %s where %s >= %d and "
                                + "%s <= %d and %s=%d", kTableName,
                        kCreatedTime, dateStart, kCreatedTime, dateEnd,
                        kErrType, errType);
            }
        } else {
            // 输入carId时
            args = new String[]{carId};
            if (errType == TireErrType.ErrTypeNone.getCode()) {
                sql = String.format("select * from %s where %s >= %d and "
                                + "%s <= %d and %s=?", kTableName,
                        kCreatedTime, dateStart, kCreatedTime, dateEnd,
                        kCarId);
            } else {
                sql = String.format("select * from %s where %s >= %d and "
                                + "%s <= %d and %s=%d and %s=?", kTableName,
                        kCreatedTime, dateStart, kCreatedTime, dateEnd,
                        kErrType, errType, kCarId);
            }
        }
        // Newest records come first, as in getAllItems.
        sql += String.format(" order by %s %s", kCreatedTime, "DESC");

        List<TireExceptionInfo> items = new ArrayList<TireExceptionInfo>();
        // args stays null when carId is null, which matches the queries that have no placeholder.
        Cursor cursor = mDB.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            TireExceptionInfo temp = new TireExceptionInfo();
            temp.exceptionId = cursor.getString(cursor.getColumnIndex(kExceptionId));
            temp.carType = cursor.getInt(cursor.getColumnIndex(kCarType));
            temp.carName = cursor.getString(cursor.getColumnIndex(kCarName));
            temp.carNo = cursor.getString(cursor.getColumnIndex(kCarNo));
            temp.carId = cursor.getString(cursor.getColumnIndex(kCarId));
            temp.tire_id = cursor.getInt(cursor.getColumnIndex(kTireId));
            temp.createdTime = cursor.getLong(cursor.getColumnIndex(kCreatedTime));
            temp.errType = cursor.getInt(cursor.getColumnIndex(kErrType));
            temp.errValue = cursor.getFloat(cursor.getColumnIndex(kErrValue));
            items.add(temp);
        }
        cursor.close();
        return items;
    }

    // 删除所有的对象
    public void deleteAllItems() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // Empties the table but keeps it, and leaves the handle open.
        String sql = String.format("delete from %s", kTableName);
        mDB.execSQL(sql);
    }

    // 获得数据表的数值数目
    public int getCount() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        int count = 0;

        // Counts by walking every row rather than a SQL count, then closes the database.
        String sql = String.format("select * from %s", kTableName);
        Cursor cursor = mDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            count++;
        }

        cursor.close();
        // Closing here also closes a handle left open by an earlier insert or query on this
        // helper.
        mDB.close();
        mDB = null;

        return count;
    }

    // 按车辆ID更新已读状态
    public void updateCarId(String carId, int isRead) {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(kIsRead, isRead);
        // Sets isRead on every alarm row stored for this car.
        mDB.update(kTableName, values, kCarId + "=?", new String[]{carId});
        mDB.close();
        mDB = null;
    }

    // 全部已读？
    public boolean isAllRead(String carId) {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // Looks only for unread rows (isRead = 0) of this car, so a car with no rows at all
        // reports all read.
        String sql = String.format("select * from %s where %s=? and %s=%d",
                kTableName, kCarId, kIsRead, 0);
        // String.valueOf turns a null carId into the text "null".
        Cursor cursor = mDB.rawQuery(sql, new String[]{String.valueOf(carId)});

        boolean isAllRead = true;

        int count = 0;
        while (cursor.moveToNext()) {
            count++;
        }

        cursor.close();
        mDB.close();
        mDB = null;

        if (count > 0) {
            isAllRead = false;
        }

        return isAllRead;
    }

    // 按车辆ID更新车辆名称和车牌
    public void updateCarName(String carId, String carName, String carNo) {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(kCarName, carName);
        values.put(kCarNo, carNo);
        // Copies the new name and plate onto every alarm row of this car, so rows read later carry
        // the new values.
        mDB.update(kTableName, values, kCarId + "=?", new String[]{carId});
        mDB.close();
        mDB = null;
    }
}
