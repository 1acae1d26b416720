/*
 * Reads and writes the local SQLite tables for areas, grades, contacts and chat records through
 * one SQLiteDatabase opened in the constructor from DBHelper.DatabaseHelper. Contact and dialogue
 * rows are stamped with an ownId taken from the stored numberId preference, while the readers
 * filter by an ownId passed in, so the two must match for a user to see their own rows. Each
 * reader walks a Cursor into new entity objects and closes it before returning. close() releases
 * the helper, and updateDialogue closes the database itself, so no query on this instance should
 * follow either call.
 */
package com.zy.student.jpushmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zy.student.util.DateUtil;
import com.zy.student.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseDBDataHelper {

	/**
	 * Static lock taken only by the two bulk sync methods, so concurrent syncs from any instance
	 * of this class run their transactions one at a time; it is a different object from
	 * DBHelper._writeLock.
	 */
	public static final byte[] _writeLock = new byte[0];
	private DBHelper.DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Context context;
	String numberId;
	/**
	 * isRead picks getReadableDatabase over getWritableDatabase; the insert and update methods
	 * need the writable form. numberId is read once here and defaults to an empty string, so a
	 * later change to the preference is not seen by this instance.
	 */
	public BaseDBDataHelper(Context context,boolean isRead) {
		numberId=PreferenceUtils.getPrefString(context, "numberId", "");
		dbHelper = new DBHelper.DatabaseHelper(context);
		if(isRead){
			db= dbHelper.getReadableDatabase();
		}else{
			db= dbHelper.getWritableDatabase();
		}
	}
	public void close(){
		dbHelper.close();
	}
	/**
	 * Returns a new, empty BaseArea rather than null when no row has the given id; only the first
	 * row of the id-descending result is read.
	 */
	public BaseArea getAreaObject(String id)
	{
		String where = "id =?";
		String[]args=new String[]{id};
	  BaseArea entity=new BaseArea();
		Cursor cursor = db.query("BASE_AREA", null, where, args, null, null,
				" id desc", null);
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				entity.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				entity.setParent_id(cursor.getString(cursor
						.getColumnIndex("parent_id")));
				entity.setArea_level(cursor.getInt(cursor.getColumnIndex("area_level")));
				entity.setId(cursor.getString(cursor.getColumnIndex("id")));
			}
		}
		cursor.close();
		return entity;
	}
	/**
	 * As with getAreaObject, an unmatched name yields an empty Grade rather than null, and only
	 * the first matching row is used.
	 */
	public Grade getGradeObject(String gradeName)
	{
		Grade entity=new Grade();
		String where = "gradeName =?";
		String[]args=new String[]{gradeName};
		Cursor cursor = db.query("grade", null, where, args, null, null,
				null, null);
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				entity.setGradeName(cursor.getString(cursor
						.getColumnIndex("gradeName")));
				entity.setId(cursor.getString(cursor.getColumnIndex("id")));
			}
		}
		cursor.close();
		return entity;
	}
	/**
	 * Level "0" queries top-level areas with no parent filter; any other level also requires
	 * parent_id to equal provinceId, e.g. level "2" with provinceId "P1" gives the where
	 * "area_level =? and parent_id=  ? " with args {"2","P1"}. The loop stops at the first
	 * moveToNext that returns false.
	 */
	public List<BaseArea> getAreaList(String areaLevel,String provinceId)
	{
		List<BaseArea> listBaseArea = new ArrayList<BaseArea>();
		String where = "area_level =?";
		String[] args = new String[]{areaLevel};
		if(!areaLevel.equals("0"))
		{
			where += " and parent_id=  ? ";
			args = new String[]{areaLevel, String.valueOf(provinceId)};
		}
		Cursor cursor = db.query("BASE_AREA", null, where, args, null, null,
				" id desc", null);
		while (cursor != null)
		{
			if (cursor.moveToNext())
			{
				BaseArea entity=new BaseArea();
				entity.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				entity.setParent_id(cursor.getString(cursor
						.getColumnIndex("parent_id")));
				entity.setArea_level(cursor.getInt(cursor.getColumnIndex("area_level")));
				entity.setId(cursor.getString(cursor.getColumnIndex("id")));
				listBaseArea.add(entity);
			}
			else {
				break;
			}
		}
		cursor.close();
		return listBaseArea;
	}
	/**
	 * Each insert runs in its own transaction; the contacts id column is assigned by SQLite, while
	 * the contact's own id goes into userId.
	 */
	public void insertContactsTable(Contact contact)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("name", contact.getName());
		contentValues.put("phone", contact.getPhone());
		contentValues.put("photo_url", contact.getPhotoUrl());
		contentValues.put("userId", contact.getId());
		contentValues.put("ownId", numberId);
		db.beginTransaction();	
		db.insert("contacts",null,contentValues);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * Rows are matched on userId alone, and the ownId column of each matched row is rewritten with
	 * this instance's numberId.
	 */
	public void updateContactsTable(Contact contact)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("name", contact.getName());
		contentValues.put("phone", contact.getPhone());
		contentValues.put("photo_url", contact.getPhotoUrl());
		contentValues.put("userId", contact.getId());
		contentValues.put("ownId", numberId);
		String[]whereArgs=new String[]{contact.getId()};
		db.beginTransaction();	
		db.update("contacts", contentValues, "userId=?", whereArgs);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	/**
	 * createDate is the current local time formatted by DateUtil, not a value from the record, so
	 * ordering by createDate reflects when the message was stored.
	 */
	public void insertDialogueRecordTable( Dialogue record)
	{
		ContentValues contentValues=new ContentValues();
		contentValues.put("sendId", record.getUserId());
		contentValues.put("image_url", record.getImageUrl());
		contentValues.put("url", record.getUrl());
		contentValues.put("title", record.getTitle());
		contentValues.put("message", record.getMessage());
		contentValues.put("otherId", record.getOtherId());
		contentValues.put("ownId", numberId);
		contentValues.put("createDate", DateUtil.format_Y_MM_DD_HH_SS.format(new Date()));
		contentValues.put("isRead", record.getIsRead());
		db.beginTransaction();	
		db.insert("dialogue_record",null,contentValues);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	public List<Dialogue> getDialogueList(String userId,String ownId)
	{
		List<Dialogue> dialogueList = new ArrayList<Dialogue>();
		// The args bind ownId first and otherId second, the reverse of this method's parameter
		// order.
		String sql="select sendId,image_url,url,title,message,id,createDate  from dialogue_record where ownId=? and otherId=?  order by id asc";
		String[] args=new String[]{String.valueOf(ownId),String.valueOf(userId)};
		String backwardsSql="select count(*)from ("+sql+")";
		// Counts the matching rows first so the offset can skip all but the newest 50.
		Cursor countcursor = db.rawQuery(backwardsSql, args);
		countcursor.moveToFirst();
		int count=countcursor.getInt(0);
		countcursor.close();
		int beginNum=0;
		// 只取最近的50条记录
		if(count>50)
		{
			beginNum=count-50;
		}	
		// Example: 120 records give beginNum 70 and return the records ranked 71 to 120, oldest
		// first; 30 records give offset 0 and return all 30.
		sql="select * from ("+sql+")order by id  limit 50 offset "+beginNum;
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor != null)
		{
			if (cursor.moveToNext())
			{
				Dialogue record=new Dialogue();
				record.setUserId(cursor.getString(cursor
						.getColumnIndex("sendId")));
				record.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				record.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
				record.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
				record.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				record.setMessage(cursor.getString(cursor.getColumnIndex("message")));
				record.setId(cursor.getString(cursor.getColumnIndex("id")));
				dialogueList.add(record);
			}
			else {
				break;
			}
		}
		cursor.close();
		return dialogueList;
	}
	/**
	 * Marks every record with this ownId and otherId as read (isRead 1), then closes db, so this
	 * helper cannot serve further queries.
	 */
	public void updateDialogue(String userId,String ownId)
	{
		ContentValues  values =new ContentValues();
		values.put("isRead", 1);
		db.update("dialogue_record", values, " ownId=?and otherId=?", new String[]{ownId,userId});
		db.close();
	}
	/**
	 * One entry per contact of ownId, built from that account's dialogue record with the highest id
	 * for that otherId, newest createDate first. The last message shown is the record title.
	 */
	public List<Contact> getMessageContacts(String ownId)
	{
		List<Contact> contactList = new ArrayList<Contact>();
		String sql="select c.name,c.photo_url, c.userId,c.phone,dr.isRead,"
				+ "dr.image_url,dr.url,dr.message,dr.title, dr.createDate from dialogue_record dr,contacts c where  " +
						"dr.ownId=c.ownId and dr.otherId=c.userId and dr.id =(select max(sub_dr.id) "
						+ " from dialogue_record sub_dr  where dr.otherId =sub_dr.otherId and dr.ownId =sub_dr.ownId )"
						+ " and c.ownId=? group by c.userId order by dr.createDate desc";
		// The correlated subquery keeps, per account and contact, only the record with the highest
		// id, the last one inserted, so isRead, createDate and title all come from that record;
		// contacts with no records are dropped by the join.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ownId)});
		while (cursor != null)
		{
			if (cursor.moveToNext())
			{
				Contact entity=new Contact();
				entity.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				entity.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex("photo_url")));
				entity.setId(cursor.getString(cursor.getColumnIndex("userId")));
				entity.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
				entity.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				entity.setLastMessageDate(cursor.getString(cursor
						.getColumnIndex("createDate")));
				cursor.getString(cursor
						.getColumnIndex("url"));
				String title= cursor.getString(cursor
						.getColumnIndex("title"));
				entity.setLastMessage(title);
				contactList.add(entity);
			}
			else {
				break;
			}
		}
		cursor.close();
		return contactList;
	}
	public List<Contact> getContacts(String ownId,String userId)
	{
		List<Contact> contactList = new ArrayList<Contact>();
		String sql="select name,photo_url, userId from contacts where ownId=? ";
		String[] args=new String[]{String.valueOf(ownId)};
		// A null or empty userId lists every contact of ownId; otherwise only rows with that
		// userId are returned.
		if(!TextUtils.isEmpty(userId))
		{
			sql+=" and userId= ? ";
			args=new String[]{String.valueOf(ownId),userId};
		}
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor != null)
		{
			if (cursor.moveToNext())
			{
				Contact entity=new Contact();
				entity.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				entity.setPhotoUrl(cursor.getString(cursor
						.getColumnIndex("photo_url")));
				entity.setId(cursor.getString(cursor.getColumnIndex("userId")));
				contactList.add(entity);
			}
			else {
				break;
			}
		}
		cursor.close();
		return contactList;
	}

	/**
	 * Values are copied out before the lock is taken, so the lock covers only the database work.
	 * Rows are appended to BASE_AREA without clearing it first, and endTransaction in finally
	 * rolls back the whole batch if an exception escapes before setTransactionSuccessful.
	 */
	public void synchronyBaseAreaData2DB(List<BaseArea> arrBaseArea)
	{
		List<ContentValues> listCV = new ArrayList<ContentValues>();
		int i, len;
		// 获取所有记录的详细信息
		for (i = 0, len = arrBaseArea.size(); i < len; i++)
		{
			ContentValues cv = new ContentValues();
			cv.put("name", arrBaseArea.get(i).getName());
			cv.put("parent_id", arrBaseArea.get(i).getParent_id());
			cv.put("area_level", arrBaseArea.get(i).getArea_level());
			cv.put("id", arrBaseArea.get(i).getId());
			listCV.add(cv);
		}
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				for (i = 0, len = listCV.size(); i < len; i++)
				{
					db.insert("BASE_AREA", null, listCV.get(i));
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}	
	}
	/**
	 * Same pattern as synchronyBaseAreaData2DB for the grade table: build all values, then insert
	 * them in one transaction under _writeLock, appending to existing rows.
	 */
	public void synchronyGradeData2DB(List<Grade> arrGrade)
	{
		List<ContentValues> listCV = new ArrayList<ContentValues>();
		int i, len;
		// 获取所有记录的详细信息
		for (i = 0, len = arrGrade.size(); i < len; i++)
		{
			ContentValues cv = new ContentValues();
			cv.put("gradeName", arrGrade.get(i).getGradeName());
			cv.put("id", arrGrade.get(i).getId());
			listCV.add(cv);
		}
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				for (i = 0, len = listCV.size(); i < len; i++)
				{
					db.insert("grade", null, listCV.get(i));
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}	
	}
}
