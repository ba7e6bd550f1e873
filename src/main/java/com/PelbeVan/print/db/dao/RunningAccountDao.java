/*
 * Keeps per-user income and expenditure records in TAB_RUNNING_ACCOUNT and totals them over a date
 * range. Each method gets a database from the inherited dbHelper and closes it before returning.
 * insert stores the date the caller supplies, find looks a row up by user and that exact date and
 * returns its id, and update uses that id to rewrite the two amounts.
 */
package com.PelbeVan.print.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.RunningAccount;

/**
 * 记账管理dao
 */
public class RunningAccountDao extends SQLiteDaoBase {

	public RunningAccountDao(Context context) {
		super(context);
	}

	/**
	 * 添加记账
	 */
	public void insert(RunningAccount runningAccount) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"insert into TAB_RUNNING_ACCOUNT (userID,income,expenditure,date) values(?,?,?,?)",
				new Object[] { runningAccount.getUserID(),
						runningAccount.getIncome(),
						runningAccount.getExpenditure(),runningAccount.getDate() });
		db.close();
	}

	/**
	 * 更新记账
	 */
	public void update(RunningAccount runningAccount) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Only the amounts change; userID and date stay as inserted, so find still locates the
			// row afterwards.
			db.execSQL(
					"update TAB_RUNNING_ACCOUNT set income = ?, expenditure=? where _id = ? ",
					new Object[] {runningAccount.getIncome(),runningAccount.getExpenditure(),runningAccount.getId()});
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
	}

	/**
	 * 查找
	 */
	public RunningAccount find(int userID, String date) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db
					.rawQuery(
							"SELECT _id, userID, income,expenditure  FROM TAB_RUNNING_ACCOUNT WHERE userID = ? and date = ? ",
							new String[] { userID + "", date });
				if (cursor.moveToFirst()) {
				RunningAccount runningAccount = new RunningAccount();
				runningAccount.setId(cursor.getInt(0));
				runningAccount.setUserID(cursor.getInt(1));
				runningAccount.setIncome(cursor.getDouble(2));
				runningAccount.setExpenditure(cursor.getDouble(3));
					return runningAccount;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * 汇总
	 */
	public RunningAccount sum(int userID, String start,String end) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db
					.rawQuery(
							"SELECT sum(income),sum(expenditure)  FROM TAB_RUNNING_ACCOUNT WHERE userID = ? and date >= ? and date <= ? ",
							new String[] { userID + "", start,end });
			// An aggregate always returns one row; when no rows fall in the range both sums are
			// NULL and getDouble reads them as 0.
			if (cursor.moveToFirst()) {
				RunningAccount runningAccount = new RunningAccount();
				runningAccount.setIncome(cursor.getDouble(0));
				runningAccount.setExpenditure(cursor.getDouble(1));
				return runningAccount;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return null;
	}

}
