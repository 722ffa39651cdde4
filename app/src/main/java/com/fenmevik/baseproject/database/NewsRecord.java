/*
 * Stores one record for each news item: the unique, non-null news id plus its title and timestamp
 * as optional strings. The nested Flag enum converts the integer status codes 0 and 1 to DELETE
 * and NORMAL.
 */
package com.fenmevik.baseproject.database;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Unique;

/**
 * 该数据用户  记录
 */
public class NewsRecord     extends Model {

    private static final long serialVersionUID = 1L;

    @Column
    @NotNull
    @Unique
    protected  String   mNewsId; // 新闻id

    /**
     * The title and timestamp have no NotNull constraint, so a record can be saved with only its
     * id set.
     */
    @Column
    protected String  mNewsTitle; //新闻标题

    @Column
    protected String mNewsTimeStamp; //新闻时间戳


    public String getmNewsId() {
        return mNewsId;
    }

    public void setmNewsId(String mNewsId) {
        this.mNewsId = mNewsId;
    }

    public String getmNewsTitle() {
        return mNewsTitle;
    }

    public void setmNewsTitle(String mNewsTitle) {
        this.mNewsTitle = mNewsTitle;
    }

    public String getmNewsTimeStamp() {
        return mNewsTimeStamp;
    }

    public void setmNewsTimeStamp(String mNewsTimeStamp) {
        this.mNewsTimeStamp = mNewsTimeStamp;
    }

    public enum  Flag{
        DELETE(0,"已经被删除了") ,
        NORMAL(1,"正常使用中");

        public int status;
        public String message;

        Flag(int status, String message) {
            this.status = status;
            this.message = message;
        }

        /**
         * Any code besides 0 and 1 raises a RuntimeException, so callers must pass a status that
         * was stored through this enum.
         */
        public static Flag getFlag(int status){
            switch (status){
                case 0:return DELETE;
                case 1:return NORMAL;
                default:
                    throw  new RuntimeException("你使用了未知参数");
            }
        }
    }
}
