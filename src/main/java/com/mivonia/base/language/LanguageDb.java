/*
 * Wraps the language database in three whole-table operations: bulk insert, delete all and read
 * all. Each opens the database through DBOpenHelper, and writes close it when done.
 */
package com.mivonia.base.language;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.language.DBbinding.DBBindingUtil;

import java.util.List;

/**
 * 语言数据库操作
 * insert 插入
 * deleteAll删除全部
 * getAll 获取全部
 */
public class LanguageDb {

	protected DBOpenHelper dbHelper;
	protected final String TAG = "dbBase";
	protected Context context;

	public LanguageDb(Context context) {
		this.context = context;
		dbHelper = new DBOpenHelper(this.context);
	}

    public void insert(List<MyLanguage> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        DBBindingUtil.insertAll(list, db);
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The table name must match the table that DBBindingUtil builds from MyLanguage in
        // DBOpenHelper.onCreate.
        db.execSQL("delete from TAB_Language");
        db.close();
    }

    public List<MyLanguage> getAll() {
        return getAll("lan0");
    }

    public List<MyLanguage> getAll(String order) {
        // order is put into the SQL text as it is, so it must be a column name; getAll() sorts by
        // lan0.
        String sql = "select * from TAB_Language t order by " + order;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        return DBBindingUtil.resolveAll(cursor, MyLanguage.class);
    }
}
