/*
 * Caches contact records in the contact table of the DB_ListItem database and reads them back in
 * groups. The constructor opens one write handle and one read handle that the methods share, and
 * close() releases both. newTable drops and recreates the table to clear it, and saveListItem
 * inserts one contact with every value bound as text. queryListItem rebuilds the contacts as a
 * list of groups, starting a new group wherever groupId changes between neighbouring rows.
 */
package com.lordeno.eshore.goldeyes.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lordeno.eshore.goldeyes.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库影射类
 */
public class SQLiteDB extends SQLiteOpenHelper{

	/**
	 * Opened once in the constructor and reused by every query; released only through close().
	 */
	public SQLiteDatabase dbWrite=null;
	public SQLiteDatabase dbRead=null;
	
	public SQLiteDB(Context context) {
		super(context, "DB_ListItem", null, 1);
		dbWrite=getWritableDatabase();
		dbRead=getReadableDatabase();
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is the integer primary key, so each insert that leaves it out gets a new rowid.
		String sql="create table contact(id integer primary key,name text,phoneNum text,groupName text,nameLetter text,mail text,userAccountId text,signName text," +
				"parentAddress text,groupId text,groupIndex text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("drop table", "drop table successfully");
		String sql="drop table if exists contact";
		db.execSQL(sql);
		
		onCreate(db);
	}
	
	//新建表
	public void newTable(){
		// Dropping first empties any previous contents; the create statement that follows must
		// stay in step with the one in onCreate.
		String sql="drop table if exists contact";
		dbWrite.execSQL(sql);
		sql="create table contact(id integer primary key,name text,phoneNum text,groupName text,nameLetter text,mail text,userAccountId text,signName text," +
				"parentAddress text,groupId text,groupIndex text)";
		dbWrite.execSQL(sql);
	}
	

	/**
	 * 存储某个好友的基本信息
	 * @param item 好友信息的封装对象
	 */
	public void saveListItem(ContactModel item){
		String sql="insert into contact(" +
				"name,phoneNum,groupName,nameLetter,mail,userAccountId,signName,parentAddress,groupId,groupIndex) " +
				"values(?,?,?,?,?,?,?,?,?,?)";
		// groupIndex is stored as text and is parsed back with Integer.parseInt in queryListItem.
		String[] obj={item.name,item.phoneNum,item.groupName,item.nameLetter,item.mail,item.userAccountId,item.signName,
				item.parentAddress,item.groupId,String.valueOf(item.groupIndex)};
		dbWrite.execSQL(sql, obj);
	}
	
	/**
	 * 读取数据库中的好友信息
	 * @return 读取到的好友列表
	 */
	public List<List<ContactModel>> queryListItem(){
		// There is no ORDER BY, so the grouping below works on whatever row order the query
		// returns.
		String sql="select * from contact";
		Cursor cursor=dbRead.rawQuery(sql,null);
		List<List<ContactModel>>contactGroupTotal=new ArrayList<List<ContactModel>>();
		List<ContactModel>data=new ArrayList<ContactModel>();
		while(cursor.moveToNext()){
			ContactModel item=new ContactModel();
			item.name=cursor.getString(cursor.getColumnIndex("name"));
			item.phoneNum=cursor.getString(cursor.getColumnIndex("phoneNum"));
			item.groupName=cursor.getString(cursor.getColumnIndex("groupName"));
			item.nameLetter=cursor.getString(cursor.getColumnIndex("nameLetter"));
			item.mail=cursor.getString(cursor.getColumnIndex("mail"));
			item.userAccountId=cursor.getString(cursor.getColumnIndex("userAccountId"));
			item.signName=cursor.getString(cursor.getColumnIndex("signName"));
			item.parentAddress=cursor.getString(cursor.getColumnIndex("parentAddress"));
			item.groupId=cursor.getString(cursor.getColumnIndex("groupId"));
			item.groupIndex=Integer.parseInt(cursor.getString(cursor.getColumnIndex("groupIndex")));
			item.letter=String.valueOf(item.nameLetter.charAt(0));
			data.add(item);
		}
		//把数据按照一定的关系存入list
		if(data.size()>0){
			List<ContactModel> temp = new ArrayList<ContactModel>();
			for(int i = 0;i<data.size();i++){
				ContactModel model = data.get(i);
				// Example: groupIds A, A, B give [[A, A], [B]]. A group is closed when the next
				// row's groupId differs, and the last row always closes the final group. Rows with
				// the same groupId that are not adjacent end up in separate groups.
				if(i+1 < data.size()){
					if(data.get(i).groupId.equals(data.get(i+1).groupId)){
						temp.add(model);
					}else{
						temp.add(model);
						contactGroupTotal.add(temp);
						temp=new ArrayList<ContactModel>();
					}
				}else{
					temp.add(model);
					contactGroupTotal.add(temp);
				}
			}
		}
		// Clearing data does not change the returned groups, which hold their own lists of the
		// same model objects.
		data.clear();
		cursor.close();
		return contactGroupTotal;
	}
	
	/**
	 * 根据头像删除
	 * @param headUrl 表示删除的对象的头像
	 */
	public void deleteListItem(String headUrl){
		String sql="delete from contact where headUrl = ?";
		dbWrite.execSQL(sql, new Object[]{String.valueOf(headUrl)});
	}
	
	/**
	 * 检测某个item对象是否已经存在数据库当中了
	 * @param headUrl 要检测的头像
	 * @return 如果存在返回TRUE，反之为FALSE
	 */
	public Boolean isExistItem(String headUrl){
		String sql="select * from contact where headUrl = ?";
		Cursor cursor=dbRead.rawQuery(sql, new String[]{String.valueOf(headUrl)});
		Boolean b;
		if(cursor.getCount()==0){
			cursor.close();
			b=false;
		}else{
			cursor.close();
			b=true;
		}
		return b;
	}
	
	
	/**
	 * Overrides the helper's close to close both cached handles; the isOpen checks let repeated
	 * calls pass without error.
	 */
	@Override
	public void close(){
		if(dbRead.isOpen()){
			dbRead.close();
		}
		if(dbWrite.isOpen()){
			dbWrite.close();
		}
	}
	
}
