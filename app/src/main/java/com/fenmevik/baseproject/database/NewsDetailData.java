/*
 * Caches the detail of one news article as a row. The row holds a unique, non-null news id and the
 * article content as a non-null JSON string, and a Flag enum maps the status codes 0 and 1 to
 * DELETE and NORMAL.
 */
package com.fenmevik.baseproject.database;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Unique;

public class NewsDetailData extends Model {

	private static final long serialVersionUID = 1L;
	
	@Column
	@NotNull
	@Unique
	protected  String  mNewsId ;
	
	@Column
	@NotNull
	protected  String  mNewsJson;

	public String getmNewsId() {
		return mNewsId;
	}

	public void setmNewsId(String mNewsId) {
		this.mNewsId = mNewsId;
	}

	public String getmNewsJson() {
		return mNewsJson;
	}

	public void setmNewsJson(String mNewsJson) {
		this.mNewsJson = mNewsJson;
	}

	public enum  Flag{
		DELETE(0,"已经被删除了") ,
		NORMAL(1,"正常使用中");
		
		public int status;
		public String message;
		
		private Flag(int status, String message) {
			this.status = status;
			this.message = message;
		}
		
		/**
		 * Throws a RuntimeException for any status outside 0 and 1 instead of returning null.
		 */
		public static Flag getFlag(int status){
			switch (status) { 
	        case 0:return DELETE; 
	        case 1:return NORMAL;
	        default: 
	           throw  new RuntimeException("你使用了未知参数");
			}
	    }
	}
	
}
