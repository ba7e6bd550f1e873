/*
 * Opens the local language database. On first use it creates the database's one table from the
 * MyLanguage class binding, and version 1 has no upgrade steps.
 */
package com.mivonia.base.language;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.language.DBbinding.DBBindingUtil;

/**
 * 数据库操作帮助类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "language.db";
    public static final int DB_VERSION = 1;
    private Context context;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    //创建数据库表
	@Override
	public void onCreate(SQLiteDatabase db) {
		//建表sql
        String sql = DBBindingUtil.buildCreateStatement(MyLanguage.class);
        // onCreate runs only when the database file does not exist yet, so this table is built
        // once per install.
        db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
