/*
 * Creates and upgrades the SQLite database print.db through the SQLiteOpenHelper callbacks.
 * onCreate builds the running-account, ticket-item and small-ticket tables and then calls
 * createTab for the print-history and message tables. onUpgrade from version 1 to 2 adds the
 * pinning columns to TAB_ITEM and calls the same createTab, so a fresh database and an upgraded
 * one end with the same five tables. Each CREATE statement uses IF NOT EXISTS, so running it on a
 * database that already has the table does not fail.
 */
package com.PelbeVan.print.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "print.db";//数据库名
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and calls
	 * onUpgrade with both numbers when the stored one is lower.
	 */
	public static final int DB_VERSION = 2;//数据库版本
    private Context context;

	public DBOpenHelper(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
        //创建记账表
        db.execSQL("CREATE TABLE IF NOT EXISTS TAB_RUNNING_ACCOUNT(_id integer primary key autoincrement,userID integer , income decimal(8,2), expenditure decimal(8,2), date DATETIME default(datetime('now', 'localtime')));");
        //创建小票商品数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS TAB_ITEM(_id integer primary key autoincrement,userID integer , name varchar2(15) , unitPrice decimal(8,2), dataID integer, date DATETIME default(datetime('now', 'localtime')),topDate DATETIME, top integer default(0));");
        //创建小票数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS TAB_SMALL_TICKET_DB(_id integer primary key autoincrement,userID integer , name varchar2(25) , dataJson text, dataID integer, date DATETIME default(datetime('now', 'localtime')));");
        createTab(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
        // Only the exact step from 1 to 2 runs statements; any other pair of versions leaves the
        // schema untouched.
        if(oldVersion == 1 && newVersion == 2){
            // SQLite 每条 ALTER TABLE 只能添加一列
            db.execSQL("ALTER TABLE TAB_ITEM ADD top integer default(0)");
            db.execSQL("ALTER TABLE TAB_ITEM ADD topDate DATETIME");
            createTab(db);
        }
	}

    /**
     * Shared by both paths, so the print-history and message tables exist whether the database was
     * created at this version or upgraded from version 1.
     */
    private void createTab(SQLiteDatabase db){
        //创建打印历史表
        db.execSQL("CREATE TABLE IF NOT EXISTS TAB_PRINT_HISTORY(_id integer primary key autoincrement,userID integer , name varchar2(50) , dataJson text, remarks varchar2(50), date DATETIME default(datetime('now', 'localtime')));");
        //创建消息表
        db.execSQL("CREATE table if not exists tab_message(_id integer primary key autoincrement, title VARCHAR2(50), description  VARCHAR2(100), content  VARCHAR2(200), receiveTime DATETIME default(datetime('now', 'localtime')),read integer default(0), receiveID VARCHAR2(30) not null , msgType integer, remarks VARCHAR2(100), data VARCHAR2(500));");
    }

}
