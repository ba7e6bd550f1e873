/*
 * Saves and loads whole tickets per user in TAB_SMALL_TICKET_DB, each row holding a name, a dataID
 * and the ticket contents as a JSON string in dataJson. Each method that opens a database from the
 * inherited dbHelper closes it before returning, and the list insert runs all rows in one
 * transaction. find picks a ticket by user and name, get lists a user's tickets newest first by
 * the insertion date the column default fills in, and update replaces only dataJson.
 */
package com.PelbeVan.print.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.SmallTicketDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 小票数据管理dao
 */
public class SmallTicketDBDao extends SQLiteDaoBase {

	public SmallTicketDBDao(Context context) {
		super(context);
	}


	/**
	 * 保存小票数据
	 */
	public void insert(SmallTicketDB smallTicketDB) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// date is not written, so the column default stamps the local time of insertion.
		db.execSQL(
				"insert into TAB_SMALL_TICKET_DB (userID,name,dataJson,dataID) values(?,?,?,?)",
				new Object[] { smallTicketDB.getUserId(),
						smallTicketDB.getName(),smallTicketDB.getDataJson(),smallTicketDB.getDataId()});
		db.close();
	}

	/**
	 * 保存多个小票数据
	 */
	public void insert(final List<SmallTicketDB> smallTicketDBList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All tickets of the list commit together; an exception in any insert skips
		// setTransactionSuccessful and none of them are kept.
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < smallTicketDBList.size(); i++) {
				SmallTicketDB smallTicketDB = smallTicketDBList.get(i);
				// The column order differs from the single insert, but the values follow this
				// list, so dataID and dataJson still land in their own columns.
				db.execSQL(
						"insert into TAB_SMALL_TICKET_DB (userID,name,dataID,dataJson) values(?,?,?,?)",
						new Object[] { smallTicketDB.getUserId(),
								smallTicketDB.getName(), smallTicketDB.getDataId(),
								smallTicketDB.getDataJson()});
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			throw e;
		} finally {
			db.endTransaction(); // 处理完成
			db.close();
		}
	}

	/**
	 * 更新小票数据
	 */
	public void update(SmallTicketDB smallTicketDB) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Only dataJson is rewritten, keyed by _id; the date keeps its insertion time, so an
			// edit does not move the ticket in the order get returns.
			db.execSQL(
					"update TAB_SMALL_TICKET_DB set  dataJson=? where _id = ? ",
					new Object[] { smallTicketDB.getDataJson(),smallTicketDB.getId()});
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
	}

	/**
	 * 查找小票数据
	 */
	public SmallTicketDB find(int userID, String name) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stays null when no row matches, which is what the final return hands back.
		SmallTicketDB smallTicketDB = null;
		try {
			Cursor cursor = db
					.rawQuery(
							"SELECT _id, userID, name,dataJson,dataID,date  FROM TAB_SMALL_TICKET_DB WHERE userID = ? and name = ? ",
							new String[]{userID + "", name});
			if (cursor.moveToFirst()) {
				smallTicketDB = new SmallTicketDB();
				smallTicketDB.setId(cursor.getInt(0));
				smallTicketDB.setUserId(cursor.getInt(1));
				smallTicketDB.setName(cursor.getString(2));
				smallTicketDB.setDataJson(cursor.getString(3));
				smallTicketDB.setDataId(cursor.getInt(4));
				smallTicketDB.setDate(cursor.getString(5));

				return smallTicketDB;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return smallTicketDB;
	}

	/**
	 * 获取小票数据
	 */
	public List<SmallTicketDB> get(int userID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<SmallTicketDB> list = new ArrayList<SmallTicketDB>();
		try {
			Cursor cursor = db
					.rawQuery(
							"SELECT _id, userID, name,dataJson,dataID,date  " +
									"FROM TAB_SMALL_TICKET_DB " +
									"WHERE userID = ? order by date desc",
							new String[] { userID + "" });
			while (cursor.moveToNext()) {
				SmallTicketDB smallTicketDB = new SmallTicketDB();
				smallTicketDB.setId(cursor.getInt(0));
				smallTicketDB.setUserId(cursor.getInt(1));
				smallTicketDB.setName(cursor.getString(2));
				smallTicketDB.setDataJson(cursor.getString(3));
				smallTicketDB.setDataId(cursor.getInt(4));
				smallTicketDB.setDate(cursor.getString(5));

				list.add(smallTicketDB);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * 查找小票数量
	 */
	public int getCount(int userID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(
					"SELECT count(*)  FROM TAB_SMALL_TICKET_DB " +
							"WHERE userID = ? ",
					new String[] { userID + "" });
			// count(*) always yields one row, so a user with no tickets gets 0.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}

	}

	/**
	 * 删除小票数据
	 * 
	 * @param ids
	 *            记录ID
	 */
	public void del(String... ids) {
		// Without this, an empty buffer would make deleteCharAt(-1) throw.
		if (ids == null || ids.length == 0) {
			return;
		}
		// One bound placeholder per id; two ids give "?,?" once the trailing comma is removed.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from TAB_SMALL_TICKET_DB where _id in( " + sb
				+ " ) ", ids);
		db.close();
	}

	/**
	 * 删除所有小票数据
	 */
	public void delALL(int userID) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every ticket of the user in one statement.
		db.execSQL("delete from TAB_SMALL_TICKET_DB where userID = ?",
				new Object[] { userID });
		db.close();
	}

}
