/*
 * Stores and queries received messages in tab_message, where rows with receiveID 0 are returned
 * together with the rows of whichever receiveID is asked for. Adding, listing and counting get a
 * database from the inherited dbHelper and close it in the same call. The read flag links the
 * methods: it starts at 0 from the column default, updateMessageStatus and updateMessageStatusAll
 * set it to 1, and delMessageAll and delOldData remove only rows already marked read.
 */
package com.PelbeVan.print.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.PelbeVan.print.bean.MyMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends SQLiteDaoBase {

	public MessageDao(Context context) {
		super(context);
	}

	/**
	 * 添加消息
	 */
	public void add(MyMessage myMessage) throws RuntimeException{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// receiveTime and read are left to their column defaults, so a new message gets the
			// local time of insertion and starts unread.
			db.execSQL("insert into tab_message (title,content,description,receiveID,msgType,remarks,data) values(?,?,?,?,?,?,?)",
					new Object[] { myMessage.getTitle(), myMessage.getContent(), myMessage.getDescription(), myMessage.getReceiveID(),
									myMessage.getMsgType(), myMessage.getRemarks(),myMessage.getData()});
		} catch (Exception e) {
			throw e;
		} finally {
			db.close();
		}
	}

	/**
	 * 获取个人消息（系统消息，和登录用户id的消息）
	 */
	public List<MyMessage> getMyMessage(MyMessage myMessage) throws RuntimeException{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<MyMessage> list = new ArrayList<MyMessage>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select _id,title,content,description,receiveTime,read,receiveID,msgType,remarks,data from tab_message " +
							"where receiveID = ? or receiveID = 0 " +
							"order by receiveTime desc ",
					new String[]{ myMessage.getReceiveID() });
			while (cursor.moveToNext()) {
				MyMessage message = new MyMessage();
				message.set_id(cursor.getInt(0)+"");
				message.setTitle(cursor.getString(1));
				message.setContent(cursor.getString(2));
				message.setDescription(cursor.getString(3));
				message.setReceiveTime(cursor.getString(4));
				message.setRead(cursor.getInt(5));
				message.setReceiveID(cursor.getString(6));
				message.setMsgType(cursor.getInt(7));
				message.setRemarks(cursor.getString(8));
				message.setData(cursor.getString(9));

				list.add(message);
			}
		} catch (Exception e) {
			throw e;
		}finally {
			if(cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return list;
	}
	
	/**
	 * 获取未读消息数量
	 */
	public int getMessageCount(MyMessage myMessage) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) " +
							" from tab_message where read = 0 and (receiveID = ? or receiveID = 0) ",
					new String[]{myMessage.getReceiveID() });
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception e) {
			// Any failure is reported as a count of 0 instead of being thrown, unlike the other
			// reads here.
			return 0;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			db.close();
		}

	}

	/**
	 * 删除消息
	 */
	public void delMessage(String messageID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from tab_message where _id = ? ", new String[]{messageID});
	}

	/**
	 * 删除所有已读消息
	 */
	public void delMessageAll(String userID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes only read messages, both the user's own and those with receiveID 0; unread ones
		// are kept.
		db.execSQL("delete from tab_message where read = 1 and (receiveID = ? or receiveID = '0') ",
				new String[]{ userID });
	}

	/**
	 * 删除过期数据
	 */
	public void delOldData() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Cutoff at midnight of the day getDate returns; receiveTime holds "yyyy-MM-dd HH:mm:ss"
		// text from its default, so the <= comparison orders as text and unread messages stay
		// whatever their age.
		String date = getDate("yyyy-MM-dd", -7) + " 00:00:00";
		db.execSQL("delete from tab_message where read = 1 and  receiveTime <= ? ",
				new String[]{ date });
	}

	/**
	 * 更新消息状态
	 */
	public void updateMessageStatus(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update tab_message set read = 1 where _id = ? ",new String[]{ id });
	}

	/**
	 * 更新所有消息状态
	 */
	public void updateMessageStatusAll(String userID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Marks the user's messages and the receiveID 0 messages as read in one statement.
		db.execSQL("update tab_message set read = 1 where receiveID = ?  or receiveID = '0' ",new String[]{ userID });
	}
}
