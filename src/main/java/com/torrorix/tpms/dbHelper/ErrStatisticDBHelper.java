/*
 * Records which tire component last raised an error, as StatisticInfo rows of tire id, component
 * and time in err_statistic_table. The file name is the current car id plus "statistic.db", so
 * each car keeps its own database. getStatisticInfoByTireId fetches the newest row for a tire, and
 * hasRecordForTireId and isContainModel are built on it. mDB is opened lazily and closed only by
 * deleteModel, getCount and closeDB.
 */
package com.torrorix.tpms.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrorix.tpms.dataModels.StatisticInfo;
import com.torrorix.tpms.managers.SettingManager;
import com.torrorix.tpms.tools.ContextVal;

import java.util.ArrayList;
import java.util.List;

public class ErrStatisticDBHelper extends SQLiteOpenHelper {

    /**
     * Schema version; onCreate runs only for a newly created file.
     */
    private static Integer Version = 1;
    /**
     * Cached handle shared by all methods; null means closed.
     */
    private SQLiteDatabase mDB;
    private final String kTableName = "err_statistic_table";
    private final String kColumnId = "id";
    private final String kTireId = "tire_id";
    private final String kErrComponent = "errComponent";
    private final String kCreatedTime = "createdTime";

    public ErrStatisticDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ErrStatisticDBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public ErrStatisticDBHelper(Context context, String name) {
        this(context, name, Version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSQL());
    }

    /**
     * Reads the current car id at call time, so a helper created after switching cars opens a
     * different file.
     */
    public static ErrStatisticDBHelper getCurrentDBHelper() {
        String dbName = SettingManager.getInstance().getCurrentCarId() + "statistic.db";
        Context appContext = ContextVal.getAppContext();
        return new ErrStatisticDBHelper(appContext, dbName);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    // 建表SQL
    private String createTableSQL() {
        // tire_id is a varchar column here, so ids are stored and matched as text.
        String sql = " Create table if not exists ";
        return sql + kTableName + "("
                + "id integer primary key autoincrement,"
                + "tire_id varchar(20),"
                + "errComponent varchar(100),"
                + "createdTime bigint" + ")";
    }

    // 插入普通的对象
    public void insert(StatisticInfo model) {
        // Opened for writing only if no handle is cached.
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put(kTireId, model.tire_id);
        values.put(kErrComponent, model.errComponent);
        values.put(kCreatedTime, model.createdTime);
        // Leaves the handle open after inserting.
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
    public void deleteModel(StatisticInfo model) {
        if (mDB == null) {
            mDB = this.getWritableDatabase();
        }

        // Deletes every row for the model's tire_id, not only the row matching its component or
        // time.
        mDB.delete(kTableName, kTireId + "=?", new String[]{"" + model.tire_id});
        mDB.close();
        mDB = null;
    }

    // 获取所有的对象
    public List<StatisticInfo> getAllItems() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // No ORDER BY, so rows come back in whatever order SQLite returns them.
        String sql = String.format("select * from %s", kTableName);
        List<StatisticInfo> items = new ArrayList<StatisticInfo>();
        Cursor cursor = mDB.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StatisticInfo temp = new StatisticInfo();
            temp.tire_id = cursor.getString(cursor.getColumnIndex(kTireId));
            temp.errComponent = cursor.getString(cursor.getColumnIndex(kErrComponent));
            temp.createdTime = cursor.getLong(cursor.getColumnIndex(kCreatedTime));
            items.add(temp);
        }
        cursor.close();
        return items;
    }

    // 根据轮胎ID获得轮胎统计信息
    public StatisticInfo getStatisticInfoByTireId(String tire_id) {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // Newest row for the tire only; the loop runs at most once, and info stays null when the
        // tire has no rows.
        String sql = String.format("select * from %s where %s=? order by %s %s limit 1", kTableName, kTireId, kCreatedTime, "DESC");
        StatisticInfo info = null;
        Cursor cursor = mDB.rawQuery(sql, new String[]{String.valueOf(tire_id)});
        while (cursor.moveToNext()) {
            info = new StatisticInfo();
            info.tire_id = cursor.getString(cursor.getColumnIndex(kTireId));
            info.errComponent = cursor.getString(cursor.getColumnIndex(kErrComponent));
            info.createdTime = cursor.getLong(cursor.getColumnIndex(kCreatedTime));
        }
        cursor.close();
        return info;
    }

    // 是否有轮胎ID的记录
    public boolean hasRecordForTireId(String tire_id) {
        // True exactly when getStatisticInfoByTireId finds a row.
        return getStatisticInfoByTireId(tire_id) == null ? false : true;
    }

    // 对象是否重复？
    public boolean isContainModel(StatisticInfo model) {
        // Compares only against the newest stored row, so an older row with the same component
        // does not count. A null errComponent on the model throws NullPointerException.
        StatisticInfo stored = this.getStatisticInfoByTireId(model.tire_id);
        if (stored == null) {
            return false;
        } else {
            if (model.errComponent.equals(stored.errComponent)) {
                return true;
            }

            return false;
        }
    }

    // 删除所有的对象
    public void deleteAllItems() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        // Empties the table and leaves the handle open.
        String sql = String.format("delete from %s", kTableName);
        mDB.execSQL(sql);
    }

    // 获得数据表的数值数目
    public int getCount() {
        if (mDB == null) {
            mDB = this.getReadableDatabase();
        }

        int count = 0;

        // Counts by walking every row, then closes the database.
        String sql = String.format("select * from %s", kTableName);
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
