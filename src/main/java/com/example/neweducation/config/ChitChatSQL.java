/*
 * Local SQLite store for the signed-in account, saved logins, cached chat user profiles, "circle"
 * entries, per-user messages and do-not-disturb pairs, each kept in its own table. Every public
 * method opens the database, runs one query or a delete-then-insert pair, and closes the database
 * before returning, so no connection outlives a call. Only userInsert(Map, String) adds to the
 * account table, and it clears the table first, so the table holds at most one row.
 * userInformation reads that row, and messageInsert(String, Long, String) uses its id to pick
 * which part of an incoming payload to store. Queries return plain maps or lists keyed by column
 * name, and they return empty results when nothing matches.
 */
package com.example.neweducation.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.sy.moblie.json.JsonAnalytical;
import com.wxample.data.MyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChitChatSQL extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "neweducation.db";
	/**
	 * Schema version. Raising it makes onUpgrade drop all six tables and recreate them empty the
	 * next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Columns of the single account row. The password column holds the value
	 * EMOperationUtil.loggedIn sends to the chat login, and passwordh holds the separate dpass
	 * argument of userInsert.
	 */
	private static final String CALLCAR_TABLE = "user_table";
	private static final String CALLCAR_UID = "id";
	private static final String CALLCAR_MEMBERID = "loginName";
	private static final String CALLCAR_USER_NAME = "userName";
	private static final String CALLCAR_USER_PWD = "password";
	private static final String CALLCAR_USER_PWDD = "passwordh";
	private static final String CALLCAR_USER_TYPE_ = "userType_";
	private static final String CALLCAR_USER_SEX = "gender";
	private static final String CALLCAR_USER_PHONE = "telephone";
	private static final String CALLCAR_USER_TYPE = "userType";
	private static final String FAMILYPHONE = "familyPhone";
	private static final String EXTRAINFO = "extraInfo";
	private static final String SCHOOLURL = "schoolUrl";
	private static final String MENUAUTHINFO = "menuAuthInfo";
	private static final String APPELLATION = "appellation";
	private static final String HEADERIMAGEURL = "headerImageUrl";
	private static final String EXPIREDATE = "expireDate";
	private static final String SCHOOLCONFIG = "schoolConfig";
	private static final String DISPLAYNAME = "displayName";

	/**
	 * Saved logins, one row per id, because loginInsert deletes any row with the same id before
	 * inserting.
	 */
	private static final String LOGIN_TABLE = "login_table";
	private static final String LOGIN_ID = "id";
	private static final String LOGIN_PASSWORD = "login_password";

	/**
	 * Rows are appended without deduplication. The type column lets circleCmdActivityAddedDelete
	 * remove only the rows of one kind.
	 */
	private static final String CIRCLE_TABLE = "circle_table";
	private static final String CIRCLE_TYPE = "type";
	private static final String CIRCLE_DATA = "data";

	/**
	 * Profile cache keyed by id. userInsert(String, String, String, String) keeps one row per id
	 * by deleting before it inserts.
	 */
	private static final String USER_INFO_TABLE = "user_info_table";
	private static final String USER_INFO_ID = "id";
	private static final String USER_INFO_NAME = "name";
	private static final String USER_INFO_TYPE = "type";
	private static final String USER_INFO_HEAD = "headerImageUrl";

	/**
	 * Each row pairs a group id with a user id. notDisturbInsert does not look for an existing
	 * pair, so the same pair can be stored more than once.
	 */
	private static final String NOT_DISTURB_TABLE = "not_disturb_table";
	private static final String NOT_DISTURB_GROUP_ID = "id";
	private static final String NOT_DISTURB_USERID = "userId";

	/**
	 * Messages are scoped by userId. contentname is the message kind, belongMenuKey groups
	 * messages for lookup and bulk deletion, and id marks a single message.
	 */
	private static final String MESSAGE_TABLE = "message_table";
	private static final String CONTENTNAME = "contentname";
	private static final String CONTENTTIME = "contenttime";
	private static final String CONTENTKEY = "belongMenuKey";
	private static final String CONTENTCONTENT = "contentcontent";
	private static final String CONTENTID = "id";
	private static final String CONTENTUSERID = "userId";
	/**
	 * Keys copied from the server map into the account row by userInsert. passwordh is filled
	 * separately from its dpass argument, and schoolUrl is not written by that method.
	 */
	String user_keys[] = new String[]{
			"id", "loginName", "userName", "telephone",
			"password","userType_","userType","gender",
			"familyPhone", "extraInfo", "menuAuthInfo"
			,"appellation","headerImageUrl","expireDate","schoolConfig","displayName"
	};
	/**
	 * gson turns the four structured account fields into JSON text, and js parses the payload
	 * handed to messageInsert(String, Long, String).
	 */
	Gson gson = new Gson();
	JsonAnalytical js = new JsonAnalytical();
	public ChitChatSQL(Context cnt) {
		super(cnt, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The account table has one column for each user_keys entry, plus passwordh and schoolUrl.
		db.execSQL("create table " + CALLCAR_TABLE + " (" + CALLCAR_UID + " text,"
				+ CALLCAR_USER_NAME + " text," + CALLCAR_USER_PHONE + " text,"
				+ CALLCAR_USER_PWDD + " text," + CALLCAR_USER_PWD + " text,"
				+ CALLCAR_MEMBERID + " text," + CALLCAR_USER_TYPE_ + " text,"
				+ CALLCAR_USER_SEX + " text," + CALLCAR_USER_TYPE + " text,"
				+ FAMILYPHONE + " text," + EXTRAINFO + " text," + SCHOOLURL + " textt,"
				+ MENUAUTHINFO + " textt," + APPELLATION + " textt," + HEADERIMAGEURL + " text,"
				+ EXPIREDATE + " text," + SCHOOLCONFIG + " text," + DISPLAYNAME + " text)");
		db.execSQL("create table " + CIRCLE_TABLE + " (" + CIRCLE_TYPE + " text," + CIRCLE_DATA + " text)");
		db.execSQL("create table " + USER_INFO_TABLE + " (" + USER_INFO_ID + " text," + USER_INFO_NAME + " text,"
				+ USER_INFO_TYPE + " text," +USER_INFO_HEAD+" text)");
		db.execSQL("create table " + MESSAGE_TABLE + " (" + CONTENTNAME + " text," + CONTENTTIME + " text," +
				CONTENTKEY +" text," + CONTENTCONTENT + " text," + CONTENTID + " text," + CONTENTUSERID + " text)");
		db.execSQL("create table " + LOGIN_TABLE + " (" + LOGIN_ID + " text," + LOGIN_PASSWORD + " text)");
		db.execSQL("create table " + NOT_DISTURB_TABLE + " (" + NOT_DISTURB_GROUP_ID + " text," + NOT_DISTURB_USERID + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table, so stored account, login, message and cache data is all lost before
		// onCreate rebuilds the empty schema.
		db.execSQL("drop table if exists " + CALLCAR_TABLE);
		db.execSQL("drop table if exists " + LOGIN_TABLE);
		db.execSQL("drop table if exists " + CIRCLE_TABLE);
		db.execSQL("drop table if exists " + USER_INFO_TABLE);
		db.execSQL("drop table if exists " + NOT_DISTURB_TABLE);
		db.execSQL("drop table if exists " + MESSAGE_TABLE);
		onCreate(db);
	}
	/**
	 * 账户插入方法
	 */
	public long loginInsert(String id, String password) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removing any row with this id first keeps one saved password per id. insert returns the
		// new row id, or -1 if SQLite reports an error.
		db.delete(LOGIN_TABLE, LOGIN_ID + "=?", new String[]{id});
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_ID, id);
		cv.put(LOGIN_PASSWORD, password);
		long row = db.insert(LOGIN_TABLE, null, cv);
		db.close();
		return row;
	}

	/**
	 * 账户删除方法
	 */
	public long loginDelete(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		long row = db.delete(LOGIN_TABLE, LOGIN_ID + "=?", new String[]{
				id});
		db.close();
		return row;
	}

	/**
	 * 账户查询方法    id==null查询所有账户
	 *
	 * @param id 查询用户主键值
	 */
	public List<Map<String, String>> loginInformation(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		String sql = "";
		String[] args = null;
		// A null id selects every saved login; otherwise only rows whose id equals it are
		// selected, with the id bound as a parameter. Each row becomes a map with the keys id and
		// login_password.
		if (id == null) {
			sql = "select * from " + LOGIN_TABLE;
		} else {
			sql = "select * from " + LOGIN_TABLE + " where " + LOGIN_ID
					+ "=?";
			args = new String[]{id};
		}
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();
			map.put(LOGIN_ID, cursor.getString(cursor
					.getColumnIndex(LOGIN_ID)));
			map.put(LOGIN_PASSWORD, cursor.getString(cursor
					.getColumnIndex(LOGIN_PASSWORD)));
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}


	//获取消息    利用消息名称来获取
	public List<String> messageInformation(String contentname,String userId) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> map =new ArrayList<>();
		// Matches rows of this kind for this user. String.valueOf turns a null argument into the
		// text "null", which matches only rows stored with that literal.
		String sql = "select * from " + MESSAGE_TABLE + " where " + CONTENTNAME+"=? and (" + CONTENTUSERID+"=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contentname), String.valueOf(userId)});
		while (cursor.moveToNext()) {
			// Only the name column is collected, so the list repeats the queried name once per
			// matching row, and its size is the row count.
			map.add(cursor.getString(cursor.getColumnIndex(CONTENTNAME)));

		}
		cursor.close();
		db.close();
		return map;
	}
	//获取消息    利用消息名称来获取
	public String messageInformationByName(String contentname,String userId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String map ="";
		String sql = "select * from " + MESSAGE_TABLE + " where " + CONTENTNAME+"=? and (" + CONTENTUSERID+"=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contentname), String.valueOf(userId)});
		// Each matching row overwrites the result, so the content of the last row the cursor
		// returns wins. With no match, the empty string is returned.
		while (cursor.moveToNext()) {
			map = cursor.getString(cursor.getColumnIndex(CONTENTCONTENT));
		}
		cursor.close();
		db.close();
		return map;
	}
	//获取消息    利用BelongMenuKey获取
	public List<Map<String, String>> messageInformationByBelongMeuKey(String belongMenuKey,String userId) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<Map<String, String>> list = new ArrayList<>();
		Map<String, String> map;
		String sql = "select * from " + MESSAGE_TABLE + " where " + CONTENTKEY+"=? and (" + CONTENTUSERID+"=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(belongMenuKey), String.valueOf(userId)});
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();

			// Every column of the row is copied under its own name, giving one map per message
			// with all six message columns.
			String keys[] = cursor.getColumnNames();
			for (int i = 0;i<keys.length;i++){
				map.put(keys[i],cursor.getString(cursor
						.getColumnIndex(keys[i])));
			}
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}

	public void messageInsert(String name,Long time, String ext){
		// The user id comes from the stored account row. With no account, the map is empty and get
		// returns null.
		String userId = userInformation().get(CALLCAR_UID);
		Map<String,Object> map = js.JsonRe(ext);
		// The parsed payload is treated as a map from user ids to lists of message maps. Only the
		// list under the current user's id is stored, and a missing entry stores nothing.
		List<Map<String, String>> listMap = (List<Map<String, String>>) map.get(userId);
		if (listMap != null){
			for (int i = 0;i<listMap.size();i++){
				Map<String, String> addMap = listMap.get(i);
				// Each entry becomes one row. Every row shares the same name and the time passed
				// through MyData.zTimer, and takes belongMenuKey, content and id from its entry.
				messageInsert(name,MyData.zTimer(time),addMap.get("belongMenuKey"),addMap.get("content"),addMap.get("id"),userId);
			}
		}
	}
	//插入
	public void messageInsert(String contentname, String contenttime, String belongMenuKey, String contentcontent, String id, String userId) {
		// contentname must not be null, since equals is called on it. For this kind, all earlier
		// rows with the same name are deleted first, for every user, so only the newest one is
		// kept.
		if(contentname.equals("cmdStudentStatusChange")){
			messageDeleteById("cmdStudentStatusChange");
		}
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(CONTENTNAME, contentname);
		cv.put(CONTENTTIME, contenttime);
		cv.put(CONTENTKEY,belongMenuKey);
		cv.put(CONTENTCONTENT, contentcontent);
		cv.put(CONTENTID, id);
		cv.put(CONTENTUSERID, userId);
		db.insert(MESSAGE_TABLE, null, cv);
		db.close();
	}
	//利用消息名称删除，若有名字相同的  会全部删除
	public long messageDeleteById(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] wherevalues = {id};
		// Matches on contentname, not on the id column, so every row of that kind is removed for
		// every user. Returns the number of rows deleted.
		long row = db.delete(MESSAGE_TABLE, CONTENTNAME + "=?", wherevalues);
		db.close();
		return row;
	}

	//利用消息id删除
	public long messageDeleteByMessId(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] wherevalues = {id};
		// Matches the id column across all users and returns the number of rows deleted.
		long row = db.delete(MESSAGE_TABLE, CONTENTID + "=?", wherevalues);
		db.close();
		return row;
	}
	//利用belongMeuKey删除
	public long messageDeleteByMessbelongMenuKey(String belongMenuKey) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] wherevalues = {belongMenuKey};
		// Removes messages with this belongMenuKey for every user, not only the current one.
		long row = db.delete(MESSAGE_TABLE, CONTENTKEY+"=?", wherevalues);
		db.close();
		return row;
	}

	/**
	 * 用户查询方法
	 */
	public Map<String, String> userInformation() {
		SQLiteDatabase db = this.getReadableDatabase();
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select * from " + CALLCAR_TABLE;

		// Reads every account row. The map is rebuilt for each row, so the last row's columns are
		// returned. With an empty table the first empty map comes back, which EMOperationUtil
		// checks with size().
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			map = new HashMap<String, String>();

			String keys[] = cursor.getColumnNames();
			for (int i = 0;i<keys.length;i++){
				map.put(keys[i],cursor.getString(cursor
						.getColumnIndex(keys[i])));
			}

		}

		cursor.close();
		db.close();
		return map;
	}

	/**
	 * 用户插入方法
	 */
	public long userInsert(Map<String,Object> map,String dpass) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Clearing the table first leaves exactly one account row after the insert succeeds.
		db.delete(CALLCAR_TABLE, null, null);
		ContentValues cv = new ContentValues();
		for (int i = 0;i<user_keys.length;i++){
			// These four keys hold structured values and are stored as JSON text from Gson, so a
			// missing key is stored as the text null. All other keys are converted with
			// MyData.mToString.
			if(user_keys[i].equals("extraInfo")||user_keys[i].equals("familyPhone")||user_keys[i].equals(MENUAUTHINFO)||user_keys[i].equals("schoolConfig")){
				cv.put(user_keys[i], gson.toJson(map.get(user_keys[i])));
			}else {
				cv.put(user_keys[i],MyData.mToString(map.get(user_keys[i])));
			}
		}
		cv.put(CALLCAR_USER_PWDD,dpass);
		long row = db.insert(CALLCAR_TABLE, null, cv);
		db.close();
		return row;
	}

	/**
	 * 用户删除方法
	 */
	public long userDelete() {
		SQLiteDatabase db = this.getWritableDatabase();
		// After this, userInformation returns an empty map, and when the client is not connected
		// EMOperationUtil.loggedIn reports failure.
		long row = db.delete(CALLCAR_TABLE, null, null);
		db.close();
		return row;
	}

	public void updateUser(String key, String cent){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// key is used as a column name, so it must be one of the account table's columns. With
			// no where clause every row is updated, which is the single account row.
			cv.put(key, cent);
			db.update(CALLCAR_TABLE, cv, null, null);
			db.close();
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
	}

	public long circleInsert(String type, String data) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(CIRCLE_TYPE, type);
		cv.put(CIRCLE_DATA, data);
		long row = db.insert(CIRCLE_TABLE, null, cv);
		db.close();
		return row;
	}

	/**
	 * Returns all circle rows in cursor order as maps with the keys type and data, or an empty
	 * list when none are stored.
	 */
	public List<Map<String, String>> circleInformation() {
		List<Map<String, String>> list = new ArrayList<>();
		SQLiteDatabase db = this.getReadableDatabase();
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select * from " + CIRCLE_TABLE;

		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			map = new HashMap<>();
			map.put(CIRCLE_TYPE, cursor.getString(cursor
					.getColumnIndex(CIRCLE_TYPE)));
			map.put(CIRCLE_DATA, cursor.getString(cursor
					.getColumnIndex(CIRCLE_DATA)));
			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}


	public long circleDelete() {
		SQLiteDatabase db = this.getWritableDatabase();
		long row = db.delete(CIRCLE_TABLE, null, null);
		db.close();
		return row;
	}

	public long circleCmdActivityAddedDelete() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes only rows of type cmdActivityAdded and leaves other circle entries in place.
		long row = db.delete(CIRCLE_TABLE,CIRCLE_TYPE+"=?",new String[]{"cmdActivityAdded"});
		db.close();
		return row;
	}

	/**
	 * Copies the columns of rows matching id into one map, so a later duplicate row would
	 * overwrite an earlier one. An empty map means the id is not cached.
	 */
	public Map<String, String> userInfor(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select * from " + USER_INFO_TABLE + " where " + USER_INFO_ID+"=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
		while (cursor.moveToNext()) {
			map.put(USER_INFO_ID, cursor.getString(cursor
					.getColumnIndex(USER_INFO_ID)));
			map.put(USER_INFO_NAME, cursor.getString(cursor
					.getColumnIndex(USER_INFO_NAME)));
			map.put(USER_INFO_TYPE, cursor.getString(cursor
					.getColumnIndex(USER_INFO_TYPE)));
			map.put(USER_INFO_HEAD, cursor.getString(cursor
					.getColumnIndex(USER_INFO_HEAD)));
		}
		cursor.close();
		db.close();
		return map;
	}
	/**
	 * This overload of userInsert writes to the profile cache, not the account table. Deleting
	 * first replaces any cached profile with the same id.
	 */
	public long userInsert(String id, String name, String type,String head) {
		SQLiteDatabase db = this.getWritableDatabase();
		String[] wherevalues = {id};
		db.delete(USER_INFO_TABLE, USER_INFO_ID + "=?", wherevalues);
		ContentValues cv = new ContentValues();
		cv.put(USER_INFO_ID, id);
		cv.put(USER_INFO_NAME, name);
		cv.put(USER_INFO_TYPE, type);
		cv.put(USER_INFO_HEAD, head);
		long row = db.insert(USER_INFO_TABLE, null, cv);
		db.close();
		return row;
	}

	//免打扰
	public long notDisturbInsert(String id, String userId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(NOT_DISTURB_GROUP_ID, id);
		cv.put(NOT_DISTURB_USERID, userId);
		long row = db.insert(NOT_DISTURB_TABLE, null, cv);
		db.close();
		return row;
	}

	public long notDisturbDelete(String id, String userId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with this exact pair, so duplicates left by notDisturbInsert go
		// together. Returns the number of rows deleted.
		long row = db.delete(NOT_DISTURB_TABLE, NOT_DISTURB_GROUP_ID+"=? and " + NOT_DISTURB_USERID+"=?", new String[]{
				id, userId});
		db.close();
		return row;
	}

	public Map<String, String> notDisturbInformation(String id, String userId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Map<String, String> map = new HashMap<String, String>();
		// An empty map means the pair is absent. A non-empty map shows that a do-not-disturb entry
		// exists for this group and user.
		String sql = "select * from " + NOT_DISTURB_TABLE + " where " + NOT_DISTURB_GROUP_ID+"=? and (" + NOT_DISTURB_USERID+"=?)";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(userId)});
		while (cursor.moveToNext()) {
			map = new HashMap<>();
			map.put(NOT_DISTURB_GROUP_ID, cursor.getString(cursor
					.getColumnIndex(NOT_DISTURB_GROUP_ID)));
			map.put(NOT_DISTURB_USERID, cursor.getString(cursor
					.getColumnIndex(NOT_DISTURB_USERID)));
		}
		cursor.close();
		db.close();
		return map;
	}
}
