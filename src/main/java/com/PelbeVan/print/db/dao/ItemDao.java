/*
 * Reads and writes the per-user product rows of TAB_ITEM. Each method gets a database from the
 * inherited dbHelper, runs one statement or one transaction, and closes it in the same call, so no
 * connection is held between calls. Rows carry a top flag: get returns rows with top 0 ordered by
 * creation date, getTop returns rows with top 1 ordered by topDate, and update is where the flag
 * and its date are written. Prices are stored as decimals and handed back as strings formatted by
 * df.
 */
package com.PelbeVan.print.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.SmallTicketItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 项目管理dao
 */
public class ItemDao extends SQLiteDaoBase {

	/**
	 * Two decimals with US symbols, so the separator is a dot whatever the device locale; a stored
	 * 3.5 becomes "3.50" and 12 becomes "12.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

	public ItemDao(Context context) {
		super(context);
	}

	/**
	 * 添加项目
	 */
	public void insert(SmallTicketItem smallTicketItem) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(
				"insert into TAB_ITEM (userID,name,unitPrice,dataID) values(?,?,?,?)",
				new Object[] { smallTicketItem.getUserID(),
						smallTicketItem.getProductName(),
						smallTicketItem.getProductPrice(),smallTicketItem.getProductId() });
		db.close();
	}

	/**
	 * 添加多个小票项目
	 */
	public void insert(final List<SmallTicketItem> itemList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All inserts of the list commit together: if any insert throws, setTransactionSuccessful
		// is skipped and endTransaction discards every row of the batch.
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (int i = 0; i < itemList.size(); i++) {
				SmallTicketItem smallTicketItem = itemList.get(i);
				db.execSQL(
						"insert into TAB_ITEM (userID,name,unitPrice,dataID) values(?,?,?,?)",
						new Object[] { smallTicketItem.getUserID(),
								smallTicketItem.getProductName(),
								smallTicketItem.getProductPrice(),smallTicketItem.getProductId() });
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
	 * 更新项目
	 */
	public void update(SmallTicketItem smallTicketItem) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// With a date set, topDate is overwritten along with top; with a null date only name,
			// price and top change and the stored topDate is kept.
			if(smallTicketItem.getDate() != null){
				db.execSQL(
						"update TAB_ITEM set name = ?, unitPrice=? , top = ? , topDate = ?  where _id = ? ",
						new Object[] {smallTicketItem.getProductName(),smallTicketItem.getProductPrice(),smallTicketItem.getTop(),smallTicketItem.getDate(),smallTicketItem.getId()});
			
			}else{
				db.execSQL(
						"update TAB_ITEM set name = ?, unitPrice=? , top = ? where _id = ? ",
						new Object[] {smallTicketItem.getProductName(),smallTicketItem.getProductPrice(),smallTicketItem.getTop(),smallTicketItem.getId()});
			
			}
			
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
	}

	/**
	 * 查找项目
	 */
	public SmallTicketItem find(int userID, String productName) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Matches the exact name within one user; if several rows share it, only the first
			// returned row is used.
			Cursor cursor = db
					.rawQuery(
							"SELECT _id, userID, name,unitPrice,dataID,top  FROM TAB_ITEM WHERE userID = ? and name = ? ",
							new String[] { userID + "", productName });
			if (cursor.moveToFirst()) {
				SmallTicketItem smallTicketItem = new SmallTicketItem();
				smallTicketItem.setId(cursor.getInt(0));
				smallTicketItem.setUserID(cursor.getInt(1));
				smallTicketItem.setProductName(cursor.getString(2));
				smallTicketItem.setProductPrice(df.format(cursor.getDouble(3)));
				smallTicketItem.setProductId(cursor.getInt(4));
				smallTicketItem.setTop(cursor.getInt(5));
				return smallTicketItem;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		// Reached only when no row matched the user and name.
		return null;
	}

	/**
	 * 查找项目
	 */
	public List<SmallTicketItem> get(int userID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<SmallTicketItem> list = new ArrayList<SmallTicketItem>();
		try {
			Cursor cursor = db
					.rawQuery(
							"SELECT _id, userID, name,unitPrice,dataID  FROM TAB_ITEM WHERE top = 0 and userID = ? order by date desc",
							new String[] { userID + "" });
			while (cursor.moveToNext()) {
				SmallTicketItem smallTicketItem = new SmallTicketItem();
				smallTicketItem.setId(cursor.getInt(0));
				smallTicketItem.setUserID(cursor.getInt(1));
				smallTicketItem.setProductName(cursor.getString(2));
				smallTicketItem.setProductPrice(df.format(cursor.getDouble(3)));
				smallTicketItem.setProductId(cursor.getInt(4));
				list.add(smallTicketItem);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
		return list;
	}

	/**
		 * 查找所有置顶项目
		 */
		public List<SmallTicketItem> getTop(int userID) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			List<SmallTicketItem> list = new ArrayList<SmallTicketItem>();
			try {
				Cursor cursor = db
						.rawQuery(
								"SELECT _id, userID, name,unitPrice,dataID,top  FROM TAB_ITEM WHERE top = 1 and userID = ? order by topDate desc",
								new String[] { userID + "" });
				while (cursor.moveToNext()) {
					SmallTicketItem smallTicketItem = new SmallTicketItem();
					smallTicketItem.setId(cursor.getInt(0));
					smallTicketItem.setUserID(cursor.getInt(1));
					smallTicketItem.setProductName(cursor.getString(2));
					smallTicketItem.setProductPrice(df.format(cursor.getDouble(3)));
					smallTicketItem.setProductId(cursor.getInt(4));
					smallTicketItem.setTop(cursor.getInt(5));
					list.add(smallTicketItem);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				db.close();
			}
			return list;
		}

	/**
	 * 查找项目数量
	 */
	public int getCount(int userID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(
					"SELECT count(*)  FROM TAB_ITEM WHERE userID = ?",
					new String[] { userID + "" });
			// count(*) always yields one row, so this succeeds even for a user with no items and
			// the result is 0; pinned and unpinned rows are both counted.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			db.close();
		}

	}

	/**
	 * 删除项目记录
	 * 
	 * @param ids
	 *            记录ID
	 */
	public void del(String... ids) {
		// Without this, an empty buffer would make deleteCharAt(-1) throw.
		if (ids == null || ids.length == 0) {
			return;
		}
		// One placeholder per id so the ids are bound as parameters; three ids give "?,?,?" once
		// the trailing comma is removed.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from TAB_ITEM where _id in( " + sb + " ) ", ids);
		db.close();
	}

	/**
	 * 删除所有项目
	 * 
	 * @param userID
	 *            用户ID
	 */
	public void delALL(int userID) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes pinned and unpinned items alike.
		db.execSQL("delete from TAB_ITEM where userID = ?",
				new Object[] { userID });
		db.close();
	}

}
