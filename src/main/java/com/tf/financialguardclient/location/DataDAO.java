/*
 * Keeps a row for each uploaded picture in a local SQLite database and reads rows back through a
 * general query method. Each operation opens the database through the helper and closes the helper
 * afterwards: insert does so at once, select when the caller closes the returned cursor.
 */
package com.tf.financialguardclient.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已上传图片记录（表 data：_id, uri, time）
 */
public class DataDAO {

    private DBHelper helper;

    public DataDAO(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * 查询，参数同 SQLiteDatabase.query；调用者关闭 Cursor，数据库随之关闭
     */
    public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
                          String groupBy, String having, String orderBy) {
        // The wrapper ties the helper's close to the cursor's close, so the database stays open
        // while the cursor is in use.
        return new CursorWrapper(helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy)) {
            @Override
            public void close() {
                super.close();
                helper.close();
            }
        };
    }

    /**
     * 记录一张已上传的图片
     *
     * @param uri 图片原路径
     */
    public void insert(String uri) {
        ContentValues values = new ContentValues();
        values.put("uri", uri);
        // time is the moment of the insert in epoch milliseconds.
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insert("data", null, values);
        helper.close();
    }

    static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, "data.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when data.db does not exist yet.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
