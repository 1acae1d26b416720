/*
 * Owns the studentPlatform.db schema through the nested DatabaseHelper, which BaseDBDataHelper
 * also instantiates to reach the same tables. A new instance holds only the open helper; OpenDB
 * must run before Insert because db stays null until then. Insert replaces a table's whole
 * contents inside one transaction guarded by a static lock. ClearData empties all four tables
 * through its own short-lived connection.
 */
package com.zy.student.jpushmessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

/**
 * 数据库操作类
 */
public class DBHelper {
	public final static byte[] _writeLock = new byte[0];
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	
	public void OpenDB(Context context)
	{
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * The null check lets Close run on an instance whose OpenDB was never called.
	 */
	public void Close()
	{
		dbHelper.close();
		if(db != null)
			db.close();
	}
	
	/**
	 * 清空表后批量插入
	 * @param listCV
	 * @param tableName
	 */
	public void Insert(List<ContentValues> listCV, String tableName)
	{
		// Delete and inserts share one transaction, so if an exception escapes before
		// setTransactionSuccessful the table keeps its previous rows instead of being left empty.
		synchronized (_writeLock)
		{
			db.beginTransaction();
			try
			{
				db.delete(tableName, null, null);
				for (int i = 0, len = listCV.size(); i < len; i++)
				{
					db.insert(tableName, null, listCV.get(i));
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
	 * 数据操作实例化
	 * @param context
	 */
	public DBHelper(Context context)
	{
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * 数据库操作类(处理数据库的创建和更新)
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		private static final String DB_NAME = "studentPlatform.db";// 数据库名称
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
		 * creates nothing, so tables made under an earlier version stay as they were.
		 */
		private static final int DB_VERSION = 2;// 数据版本
		/**
		 * 数据库构造函数
		 * @param context
		 */
		public DatabaseHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onOpen(SQLiteDatabase db)
		{
			super.onOpen(db);
		}
		
		/**
		 * 创建数据库时生成相应的表
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when the database file is first created, building all four tables in one
			// pass.
			createBaseAreaTable(db);
			Log.i("DBHelper", "创建BASE_AREA表成功");
			createGradeTable(db);
			Log.i("DBHelper", "创建grade表成功");
			createContactsTable(db);
			Log.i("DBHelper", "创建联系人表成功");
			createDialogueRecordTable(db);
			Log.i("DBHelper", "创建聊天记录表成功");
			
		}
		/**
		 * 创建区域表
		 * 
		 * @param db
		 */
		private void createBaseAreaTable(SQLiteDatabase db)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE [BASE_AREA] ( ");
			sb.append("  [name] VARCHAR2(100), ");
			sb.append("  [parent_id] VARCHAR2(32),  ");
			sb.append("	 [id] VARCHAR2(32),");
			sb.append("  [area_level] INTEGER)");
			db.execSQL(sb.toString());
		}	
		/**
		 * 创建联系人表
		 * 
		 * @param db
		 */
		private void createContactsTable(SQLiteDatabase db)
		{
			StringBuilder sb = new StringBuilder();
			// id INTEGER PRIMARY KEY makes id the SQLite rowid, filled in automatically on insert,
			// which is why the contact inserts never set it; BASE_AREA and grade have no such key,
			// so repeated inserts of the same id are all kept.
			sb.append("CREATE TABLE contacts (  [id]  INTEGER PRIMARY KEY, ");
			sb.append("  [name] VARCHAR2(100), ");
			sb.append("  [phone] VARCHAR2(32), ");
			sb.append("  [photo_url] VARCHAR2(100),   ");
			sb.append("	  [userId] VARCHAR2(100),  ");
			sb.append(" [ownId] VARCHAR2(100)) ");
			db.execSQL(sb.toString());	
		}
		/**
		 * 创建聊天记录表
		 * 
		 * @param db
		 */
		private void createDialogueRecordTable(SQLiteDatabase db)
		{
			StringBuilder sb = new StringBuilder();
			// The auto-assigned id grows with each insert; BaseDBDataHelper relies on it as the
			// message order and on max(id) as the latest record.
			sb.append(" CREATE TABLE dialogue_record(  [id]  INTEGER PRIMARY KEY,");	
			sb.append("   [sendId] VARCHAR2(100),  ");	
			sb.append("   [image_url] VARCHAR2(200),     ");	
			sb.append("   [url] VARCHAR2(200),     ");	
			sb.append("	   [title] VARCHAR2(200),  ");	
			sb.append("	   [message] VARCHAR2(500),  ");	
			sb.append(" [otherId] VARCHAR2(100), ");	
			sb.append(" [ownId] VARCHAR2(100), ");	
			sb.append(" [createDate] VARCHAR2(100),  ");	
			sb.append("  [isRead] INTEGER) ");
			db.execSQL(sb.toString());
		}	
		/**
		 * 创建年级表
		 * 
		 * @param db
		 */
		private void createGradeTable(SQLiteDatabase db)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE [grade] ( ");
			sb.append("  [id] VARCHAR2(32),  ");
			sb.append("  [gradeName] VARCHAR2(100)) ");
			db.execSQL(sb.toString());
		}
		/**
		 * 数据库升级时仅记录日志
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.e("User", "onUpgrade");
		}

		/**
		 * 删除所有表
		 * 
		 * @param db
		 */
		private void DropTable(SQLiteDatabase db)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("DROP TABLE IF EXISTS BASE_AREA;"); 
			sb.append("DROP TABLE IF EXISTS grade;");
			sb.append("DROP TABLE IF EXISTS contacts;"); 
			sb.append("DROP TABLE IF EXISTS dialogue_record;"); 
			db.execSQL(sb.toString());
		}
		
		/**
		 * 清空数据库中的数据
		 */
		public static void ClearData(Context context)
		{
			// Opens its own helper and writable connection, independent of any DBHelper instance,
			// and closes it after the four deletes.
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// execSQL 每次只执行一条语句
			db.execSQL("DELETE FROM BASE_AREA;");
			db.execSQL("DELETE FROM grade;");
			db.execSQL("DELETE FROM dialogue_record;");
			db.execSQL("DELETE FROM contacts;");
			dbHelper.close();
		}
	}

}
