/*
 * Stores and reads rows of the images table, each with a type name, a sort name and an album flag
 * saved as 0 or 1. The database opens writable in the constructor and is closed by Close, which
 * GetImages calls itself.
 */
package bralalia.mini.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bralalia.mini.pojo.Images;

public class DataBase {

	private static String DB_NAME = "bralalia.db";
	private static int DB_VERSION = 1;

	private Helper dbHelper;
	private SQLiteDatabase db;

	public DataBase (Context context){
		dbHelper = new Helper(context, DB_NAME, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
	}

	public Long AddImages(Images images,boolean close){
		ContentValues values = new ContentValues();
		values.put("typeName", images.getTypeName());
		values.put("sortName", images.getSortName());
		int s=0;
		if(images.isAlbum())
			s=1;
		values.put("isAlbum", s);
		// Returns the new row id, or -1 if the insert fails; close true shuts the database, so
		// this object cannot be used again.
		Long uid = db.insert("images", null, values);
		if(close)
			Close();
		return uid;
	}

	public List<Images> GetImages(){
		List<Images> imagesList = new ArrayList<Images>();
		Images img;
		// 返回值是一个游标
		Cursor cursor = db.query("images", null, null, null, null, null, "_id ASC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			img = new Images();
			// Columns are read by position, relying on the table order _id, typeName, sortName,
			// isAlbum.
			img.setId(cursor.getLong(0));
			img.setTypeName(cursor.getString(1));
			img.setSortName(cursor.getString(2));
			int s =cursor.getInt(3);
			if(s==1)
				img.setAlbum(true);
			else
				img.setAlbum(false);

			imagesList.add(img);
			cursor.moveToNext();
		}
		cursor.close();
		Close();
		return imagesList;
	}


	public void Close(){
		db.close();
		dbHelper.close();
	}

}
