/*
 * Caches the comments of one news item as a database row. The news id is the unique, non-null key,
 * and the comment list is stored as one non-null JSON string. The nested Flag enum pairs the
 * status codes 0 and 1 with a message.
 */
package com.fenmevik.baseproject.database;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Unique;

public class NewsCommentData   extends Model {
    private static final long serialVersionUID = 1L;

    /**
     * The unique constraint allows at most one comment row for each news id.
     */
    @Column
    @NotNull
    @Unique
    protected  String  mNewsId;

    @Column
    @NotNull
    protected String mNewCommentJson;

    public String getmNewsId() {
        return mNewsId;
    }

    public void setmNewsId(String mNewsId) {
        this.mNewsId = mNewsId;
    }

    public String getmNewCommentJson() {
        return mNewCommentJson;
    }

    public void setmNewCommentJson(String mNewCommentJson) {
        this.mNewCommentJson = mNewCommentJson;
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
         * Converts a stored status code back to a Flag; codes other than 0 or 1 throw instead of
         * returning null.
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
