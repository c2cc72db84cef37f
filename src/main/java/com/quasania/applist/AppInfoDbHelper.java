/*
 * Creates and versions a SQLite table named applist that holds package names, each tagged with an
 * integer app_type, and fills it with fixed rows. SQLiteOpenHelper calls onCreate when no database
 * exists yet and onUpgrade when the stored version is lower than the one given to the constructor.
 * Both paths build rows through three private insert helpers that share one pattern of put, insert
 * and clear on a single ContentValues. onUpgrade can call onCreate itself after dropping the
 * table, so onCreate must always start from a database where applist is absent.
 */
package com.quasania.applist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * No database is opened here; callers get one through getWritableDatabase or getReadableDatabase,
 * and that first open is what triggers onCreate or onUpgrade.
 */
public class AppInfoDbHelper extends SQLiteOpenHelper {
	private Context context;
	
	/**
	 * The version argument decides which callback runs: a value above the stored one triggers
	 * onUpgrade, with the stored value passed in as oldVersion.
	 */
	public AppInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	} /* AppInfoDbHelper() */
	
	/**
	 * Add messaging apps to applist table.
	 */
	private void insertMessagingApps(SQLiteDatabase db) {
		// One ContentValues is reused for every row, and clear() after each insert stops one row's
		// keys from carrying into the next. All fourteen rows here use app_type 1.
		ContentValues values = new ContentValues();

		// Facebook
        values.put("package_name", "com.facebook.katana");
        values.put("app_type", 1);
        // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, and the result is
        // not read, so the later rows are still inserted.
        db.insert("applist", null, values);
        values.clear();
        
        // Facebook Messenger
        values.put("package_name", "com.facebook.orca");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
           
        // WhatsApp
        values.put("package_name", "com.whatsapp");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // LINE 
        values.put("package_name", "jp.naver.line.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // Viber Messenger
        values.put("package_name", "com.viber.voip");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // WeChat
        values.put("package_name", "com.tencent.mm");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Skype
        values.put("package_name", "com.skype.raider");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // BlackBerry Messenger
        values.put("package_name", "com.bbm");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // Tango
        values.put("package_name", "com.sgiggle.production");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // Snapchat
        values.put("package_name", "com.snapchat.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Kik
        values.put("package_name", "kik.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // hike
        values.put("package_name", "com.bsb.hike");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
        
        // Telegram
        values.put("package_name", "org.telegram.messenger");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // KakaoTalk
        values.put("package_name", "com.kakao.talk");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear(); 
	} /* insertMessagingApps() */

	/**
	 * Add social network, dating, mail and note apps to applist table.
	 */
	private void insertDatingApps(SQLiteDatabase db) {
		// Sixteen rows are added: the first twelve use app_type 1 and the last four use app_type
		// 2, so this list mixes both types.
		ContentValues values = new ContentValues();

		// Momo
        values.put("package_name", "com.immomo.momo");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Twitter
        values.put("package_name", "com.twitter.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // QQ
        values.put("package_name", "com.tencent.mobileqq");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // QQ International
        values.put("package_name", "com.tencent.mobileqqi");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // LinkedIn
        values.put("package_name", "com.linkedin.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Plenty of Fish
        values.put("package_name", "com.pof.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // MyYearBook
        values.put("package_name", "com.myyearbook.m");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Zoosk
        values.put("package_name", "com.zoosk.zoosk");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Skout
        values.put("package_name", "com.skout.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // MocoSpace
        values.put("package_name", "com.jnj.mocospace.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // GroupMe
        values.put("package_name", "com.groupme.android");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Tinder
        values.put("package_name", "com.tinder");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
        
        // Gmail
        values.put("package_name", "com.google.android.gm");
        // From this row on, app_type switches from 1 to 2.
        values.put("app_type", 2);
        db.insert("applist", null, values);
        values.clear(); 
        
        // Yahoo Mail
        values.put("package_name", "com.yahoo.mobile.client.android.mail");
        values.put("app_type", 2);
        db.insert("applist", null, values);
        values.clear(); 
        
        // Google Keep
        values.put("package_name", "com.google.android.keep");
        values.put("app_type", 2);
        db.insert("applist", null, values);
        values.clear(); 
        
        // Evernote
        values.put("package_name", "com.evernote");
        values.put("app_type", 2);
        db.insert("applist", null, values);
        values.clear(); 
	} /* insertDatingApps() */
	
	/**
	 * Add Inbox and Google+ to applist table.
	 */
	private void insertInboxApps(SQLiteDatabase db) {
		// The two rows get different types: the first uses app_type 2 and the second uses app_type
		// 1.
		ContentValues values = new ContentValues();
		
		// Inbox
        values.put("package_name", "com.google.android.apps.inbox");
        values.put("app_type", 2);
        db.insert("applist", null, values);
        values.clear();
        
        // Google+
        values.put("package_name", "com.google.android.apps.plus");
        values.put("app_type", 1);
        db.insert("applist", null, values);
        values.clear();
	} /* insertInboxApps() */
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns id through autoincrement, and package_name has no unique constraint, so
		// inserting the same list twice leaves duplicate rows instead of failing.
		String sqlCreateTable = "create table applist(id integer primary key autoincrement,package_name text,app_type integer)";
		
		// Create table
		db.execSQL(sqlCreateTable);
		
		// A fresh table gets the messaging, dating and Inbox lists, the same rows as an upgrade.
		insertMessagingApps(db);
		insertDatingApps(db);
		insertInboxApps(db);
	} /* onCreate() */

	/**
	 * SQLiteOpenHelper runs this inside its own upgrade transaction, so an exception thrown here
	 * rolls back the drop and the inserts together.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 falls through to version 2, which rebuilds the table with every list, and
		// version 3 only adds the Inbox apps. Any other oldVersion skips the switch.
		switch (oldVersion) {
		// Example: a stored version of 1 runs insertDatingApps, then continues into case 2, where
		// the table is dropped and onCreate inserts all three lists again.
		case 1:
			insertDatingApps(db);
			// fall through
		case 2:
			// Drop and re-create the table
        	db.execSQL("drop table if exists applist");
        	// The create statement in onCreate needs the drop just above; without it, create table
        	// would fail because applist already exists.
        	onCreate(db);
        	break;
		// Here the table is kept, so rows already present stay in place, and earlier copies of
		// these two packages would sit next to the new ones.
		case 3:
			insertInboxApps(db);
			break;
		default:
			break;
		} /* switch */
	} /* onUpgrade() */
}
