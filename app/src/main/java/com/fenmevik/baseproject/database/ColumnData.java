/*
 * Caches one column's data as a database row: the column id is the key and the column content is
 * stored as a JSON string. The xUtils annotations map both fields to table columns. The nested
 * Flag enum pairs a status code with a message.
 */
package com.fenmevik.baseproject.database;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Unique;

/**
 * 对栏目进行了缓存
 */
public  class ColumnData extends Model {

    private static final long serialVersionUID = 1L;

    /**
     * Unique and non-null, so the table holds at most one cached row for each column id.
     */
    @Column
    @NotNull
    @Unique
    protected String  mColumnId;

    @Column
    @NotNull
    protected  String  mColumnJson;

    public String getmColumnId() {
        return mColumnId;
    }

    public void setmColumnId(String mColumnId) {
        this.mColumnId = mColumnId;
    }

    public String getmColumnJson() {
        return mColumnJson;
    }

    public void setmColumnJson(String mColumnJson) {
        this.mColumnJson = mColumnJson;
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
         * Maps 0 to DELETE and 1 to NORMAL; any other code throws a RuntimeException.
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
