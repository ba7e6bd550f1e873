/*
 * Stores and reads print-history records in the SQLite table TAB_PRINT_HISTORY through the
 * dbHelper inherited from SQLiteDaoBase, scoped by user id. Each method opens its own database
 * handle and closes it before returning, so no connection is shared between calls and they can be
 * made in any order. Every read maps the columns in the fixed order _id, userID, name, dataJson,
 * remarks, date onto a SmallTicketDB. Date filters compare the date column as text against
 * "yyyy-MM-dd HH:mm:ss" strings built from getDate, so they rely on stored dates having that same
 * layout.
 */
package com.PelbeVan.print.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.SmallTicketDB;

import java.util.ArrayList;
import java.util.List;

public class SmallTicketHistoryDao extends SQLiteDaoBase {


    public SmallTicketHistoryDao(Context context) {
        super(context);
    }

    /**
     * Writes only userID, name, dataJson and remarks, so _id and date are left to the table's own
     * definition.
     */
    public void insert(SmallTicketDB smallTicketDb) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into TAB_PRINT_HISTORY (userID,name,dataJson,remarks) values(?,?,?,?)";
        db.execSQL(sql, new Object[]{smallTicketDb.getUserId(), smallTicketDb.getName(), smallTicketDb.getDataJson(), smallTicketDb.getRemarks()});
        db.close();
    }


    /**
     * Changes only dataJson on the row whose _id matches; the bean's name, remarks and user id are
     * ignored. The catch rethrows unchanged, and the finally closes the database on both paths.
     */
    public void update(SmallTicketDB smallTicketDb) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = "update TAB_PRINT_HISTORY set  dataJson=? where _id = ? ";
            db.execSQL(sql, new Object[]{smallTicketDb.getDataJson(), smallTicketDb.getId()});
        } catch (Exception e) {
            throw e;
        } finally {
            db.close();
        }
    }

    /**
     * Returns the first row matching both userId and name, or null when none does; userId is
     * turned into a string because rawQuery binds only String arguments.
     */
    public SmallTicketDB find(int userId, String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT _id, userID, name,dataJson,remarks,date  FROM TAB_PRINT_HISTORY WHERE userID = ? and name = ? ", new String[]{userId + "", name});

            // moveToFirst is false on an empty result, so control falls through to the null return
            // below.
            if (cursor.moveToFirst()){
                SmallTicketDB smallTicketDb = new SmallTicketDB();
                smallTicketDb.setId(cursor.getInt(0));
                smallTicketDb.setUserId(cursor.getInt(1));
                smallTicketDb.setName(cursor.getString(2));
                smallTicketDb.setDataJson(cursor.getString(3));
                smallTicketDb.setRemarks(cursor.getString(4));
                smallTicketDb.setDate(cursor.getString(5));
                return smallTicketDb;
            }
        } catch (Exception e) {
            // Any failure is wrapped in an unchecked RuntimeException, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
        return null;
    }

    /**
     * Returns every row for the user, newest first by text order of date, or an empty list when
     * there are none.
     */
    public List<SmallTicketDB> get(int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<SmallTicketDB> smallTicketDbs = new ArrayList<SmallTicketDB>();
        try {
            Cursor cursor = db.rawQuery("SELECT _id, userID, name,dataJson,remarks,date  FROM TAB_PRINT_HISTORY WHERE userID = ? order by date desc", new String[]{userId + ""});

            while (cursor.moveToNext()) {
                SmallTicketDB smallTicketDb = new SmallTicketDB();
                smallTicketDb.setId(cursor.getInt(0));
                smallTicketDb.setUserId(cursor.getInt(1));
                smallTicketDb.setName(cursor.getString(2));
                smallTicketDb.setDataJson(cursor.getString(3));
                smallTicketDb.setRemarks(cursor.getString(4));
                smallTicketDb.setDate(cursor.getString(5));
                smallTicketDbs.add(smallTicketDb);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
        return smallTicketDbs;
    }

    /**
     * Bounds one calendar day inclusively: if getDate yields X, rows dated from "X 00:00:00"
     * through "X 23:59:59" are returned.
     */
    public List<SmallTicketDB> get(int userId, int day) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<SmallTicketDB> smallTicketDbs = new ArrayList<SmallTicketDB>();
        String start = getDate("yyyy-MM-dd", day) + " 00:00:00";
        String end = getDate("yyyy-MM-dd", day) + " 23:59:59";
        try {
            Cursor cursor = db.rawQuery("SELECT _id, userID, name,dataJson,remarks,date  FROM TAB_PRINT_HISTORY WHERE userID = ? and date >=? and date <=? order by date desc", new String[]{userId + "", start, end});

            while (cursor.moveToNext()) {
                SmallTicketDB smallTicketDb = new SmallTicketDB();
                smallTicketDb.setId(cursor.getInt(0));
                smallTicketDb.setUserId(cursor.getInt(1));
                smallTicketDb.setName(cursor.getString(2));
                smallTicketDb.setDataJson(cursor.getString(3));
                smallTicketDb.setRemarks(cursor.getString(4));
                smallTicketDb.setDate(cursor.getString(5));
                smallTicketDbs.add(smallTicketDb);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
        return smallTicketDbs;
    }

    /**
     * count(*) always yields exactly one row, so reading column 0 after moveToFirst is valid even
     * for a user with no rows (the result is 0).
     */
    public int getCount(int userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT count(*)  FROM TAB_PRINT_HISTORY WHERE userID = ? ", new String[]{userId + ""});

            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.close();
        }
    }


    /**
     * Deletes rows by _id, building one placeholder per id; for three ids the buffer becomes
     * "?,?,?," and then "?,?,?".
     */
    public void del(String... ids) {
        // Without this guard an empty array would make deleteCharAt(-1) throw, and "in()" would be
        // invalid SQL.
        if (ids == null || ids.length == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            buffer.append("?,");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from TAB_PRINT_HISTORY where _id in( " + buffer + " ) ";
        db.execSQL(sql, ids);
        db.close();
    }


    /**
     * Removes the user's rows dated at or before midnight of the day getDate returns for -3.
     */
    public void delOldData(int userId) {
        String start = getDate("yyyy-MM-dd", -3) + " 00:00:00";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from TAB_PRINT_HISTORY where userID = ? and date <=? ";
        db.execSQL(sql, new Object[]{userId, start});
        db.close();
    }

    /**
     * Removes all history rows for the given user, whatever their date.
     */
    public void delALL(int userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from TAB_PRINT_HISTORY where userID = ?";
        db.execSQL(sql, new Object[]{userId});
        db.close();
    }

}
