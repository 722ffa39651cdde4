/*
 * Manages a SQLite table named Ads whose rows pair an ad url with an image path and a completion
 * status. onCreate creates the table, and openDB stores a writable connection in the shared db
 * field. The insert, update, delete and query methods all use that field and return false or null
 * until openDB has succeeded, so call openDB first. Each database method is synchronized on the
 * helper, so calls from several threads run one at a time.
 */
package com.fenmevik.baseproject.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenmevik.baseproject.datamodel.OpenAdsItem;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {
	/**
	 * The shorter constructors use this version; onUpgrade is empty, so raising it leaves existing
	 * tables as they are.
	 */
	public final static int version=1;
	private final String TAG = this.getClass().toString();

    private String MediaFileTableName="Ads";
	/**
	 * completedStatus starts at -1, which getAdsItemList reads as not completed; updateMediaFile
	 * sets it to 1.
	 */
	private final String create_mediaFiles_table = "create table  if not exists " + MediaFileTableName + "(id integer primary key AutoIncrement,adsUrl varchar(500),imageUrl varchar(500),completedStatus integer default -1)";
	public SQLiteDatabase db;  
	String dbname;
	Context CurContext;
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		CurContext=context;
		dbname=name;
	}
	public SQLiteHelper(Context context, String name) {
		this(context, name,version);
	}
	public SQLiteHelper(Context context, String name,int version) {
		this(context, name, null,version);
	}
	@Override  
	public void onCreate(SQLiteDatabase db) {
		try {

			db.execSQL(create_mediaFiles_table);
		} catch (Exception e) {
			Log.e(" create table when system init", e.getMessage());
		}
		
	}
	  
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		  
	}
	/**
	 * 解决多线程并发的问题
	 */
	public synchronized SQLiteDatabase openDB() {
		try {
			// Reopens when the field is null or its connection was closed, for example after
			// closeDB. If getWritableDatabase throws, the old value is returned, which may be
			// null.
			if (db == null)
				db = this.getWritableDatabase();
			if (!db.isOpen())
				db = this.getWritableDatabase();

		} catch (Exception e) {

		}
		return db;
	}
	public synchronized void closeDB() {
		try {
			if (db != null)
				db.close();
		} catch (Exception e) {
		}
	}

	public synchronized boolean insertMediaFileList(OpenAdsItem mediaFile){
		boolean res=false;
		if(mediaFile==null)
			return res;
		if (db == null)
			return res;
		if (!db.isOpen())
			return res;
		
		try {
			// endTransaction rolls back when execSQL throws, because setTransactionSuccessful is
			// then skipped.
			db.beginTransaction();
			String queryString="insert into "+MediaFileTableName+"(adsUrl,imageUrl)"
					+"values(?,?)";
			// The item's image url goes into adsUrl and its local url into imageUrl;
			// String.valueOf stores a null as the text "null".
			db.execSQL(queryString, new Object[]{String.valueOf(mediaFile.getImageurl()), String.valueOf(mediaFile.getLocalurl())});
			db.setTransactionSuccessful();  
			res=true;
		}catch(Exception ex){
    		Log.e(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public synchronized boolean insertMediaFileList(List<OpenAdsItem> mediaFileList){
		boolean res=false;
		if(mediaFileList==null)
			return res;
		if (db == null)
			return res;
		if (!db.isOpen())
			return res;
		
		try {
			// The whole list is inserted in one transaction, so if any insert throws, including on
			// a null element, no rows are kept and false is returned.
			db.beginTransaction();
			OpenAdsItem mediaFile;
			for(int i=0;i<mediaFileList.size();i++){
				mediaFile=mediaFileList.get(i);
				String queryString="insert into "+MediaFileTableName+"(adsUrl,imageUrl)"
						+"values(?,?)";
				db.execSQL(queryString, new Object[]{String.valueOf(mediaFile.getImageurl()), String.valueOf(mediaFile.getLocalurl())});
				
			}
			db.setTransactionSuccessful();  
			res=true;
		}catch(Exception ex){
    		Log.e(TAG, ex.getMessage());
		} finally {
			db.endTransaction();
		}
		return res;
	}
	
	public synchronized boolean deleteMediaFile(){
		boolean res=false;
		if (db == null)
			return res;
		if (!db.isOpen())
			return res;
		// Deletes every row with no try block, so an SQL error reaches the caller.
		String queryString="delete from "+MediaFileTableName;
		db.execSQL(queryString);
		res=true;
		return res;
	}
	
	public synchronized boolean updateMediaFile(String netUrl,String localUrl){
		boolean res=false;
		if (db == null)
			return res;
		if (!db.isOpen())
			return res;
		// Every row with this adsUrl receives the local path and status 1; true is returned even
		// when no row matched.
		String queryString="update "+MediaFileTableName+" set imageUrl=?,completedStatus=1 where adsUrl=?";
		db.execSQL(queryString, new Object[]{String.valueOf(localUrl), String.valueOf(netUrl)});
		res=true;
		return res;
	}
	
	
	public synchronized boolean getIsFavor(String columnID){
		boolean res=false;
		if(db==null)
			return res;
		if(!db.isOpen())
			return res;
		String queryString="select count(*) from "+MediaFileTableName+" where  columnId=? ";
		Cursor cursor = db.rawQuery(queryString, new String[]{String.valueOf(columnID)});
		// count(*) yields a single row, so the loop reads just one value.
		if (cursor!=null&&cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
            	if(cursor.getInt(0)>0)
            	{
            		res=true;
            		break;
            	}
            	cursor.moveToNext();
            }
        }
		cursor.close();
		return res;
	}
	
	
	public synchronized List<OpenAdsItem> getAdsItemList(boolean isComplemeted){
		List<OpenAdsItem> res=null;
		if (db == null)
			return res;
		if (!db.isOpen())
			return res;
		
		// true selects rows with status 1 and false selects rows with -1; for example,
		// getAdsItemList(false) runs "where completedStatus=-1".
		String queryString="select * from "+MediaFileTableName+"  where completedStatus="+((!isComplemeted)?-1:1);
		Cursor cursor = db.rawQuery(queryString,null);
		//获取数据
        if (cursor!=null&&cursor.getCount() > 0) {
        	// The list is created only when a row matches, so an empty result returns null.
        	res = new ArrayList<OpenAdsItem>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                OpenAdsItem itm=new OpenAdsItem();
                // Columns are read by position from the create statement: 1 is adsUrl, 2 is
                // imageUrl and 3 is completedStatus, and column 0, the id, is skipped.
                itm.setImageurl(cursor.getString(1));
                itm.setLocalurl(cursor.getString(2));
                itm.setComplemetedStatus(cursor.getInt(3));
                res.add(itm);
                cursor.moveToNext();
            }
        }
		cursor.close();
		return res;
	}

	/**
	 * Joins the toString values with "#", so [a, b] gives "a#b"; a null or empty list gives "".
	 */
	public String convertFromListToString(List<?> lst){
		String res="";
		if(lst!=null &&lst.size()>0){
			for(Object obj :lst){
				// Each element gets a trailing "#" that the check below strips once, so [a]
				// becomes "a#" and then "a". A null element throws a NullPointerException.
				res+=obj.toString()+"#";
			}
		}
		if(res.endsWith("#")){
			res=res.substring(0, res.length()-1);
		}
		return res;
	}
}
