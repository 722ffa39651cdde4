/*
 * Hands out one shared instance of each cache DAO, each built on first request with the context
 * the manager was created with. DeleteDao clears all four caches.
 */
package com.fenmevik.baseproject.dao;

import android.content.Context;

public class DaoManager {
    public static DaoManager daoManager;
    private Context context;
    private ViewRecordCacheDao playeRecordDao;
    private ColumnDataCacheDao columnDataDao;
    private NewsDetailCacheDao newsDetailDataDao;
    private NewsCommentCacheDao newsCommentDataDao;

    private DaoManager(Context context) {
        super();
        this.context = context;
    }

    public ViewRecordCacheDao getPlayedRecordDao() {
        if (playeRecordDao == null) {
            playeRecordDao = new ViewRecordCacheDao(context);
        }
        return playeRecordDao;
    }

    public ColumnDataCacheDao getColumnDataCacheDao() {
        if (columnDataDao == null) {
            columnDataDao = new ColumnDataCacheDao(context);
        }
        return columnDataDao;
    }

    public NewsDetailCacheDao getNewsDetailCacheDao() {
        if (newsDetailDataDao == null) {
            newsDetailDataDao = new NewsDetailCacheDao(context);
        }
        return newsDetailDataDao;
    }

    public NewsCommentCacheDao getNewsCommentCacheDao() {
        if (newsCommentDataDao == null) {
            newsCommentDataDao = new NewsCommentCacheDao(context);
        }
        return newsCommentDataDao;
    }

    /**
     * Only the first call's context is kept; later calls return the existing manager and ignore
     * their argument.
     */
    public static DaoManager getInstance(Context context) {
        if (daoManager == null) {
            daoManager = new DaoManager(context);
        }
        return daoManager;
    }

    /**
     * Calls each DAO's deleteAll in turn and builds any DAO not yet created. Each deleteAll
     * catches its own errors, so a failing table does not stop the rest.
     */
    public void DeleteDao() {
        getPlayedRecordDao().deleteAll();
        getColumnDataCacheDao().deleteAll();
        getNewsDetailCacheDao().deleteAll();
        getNewsCommentCacheDao().deleteAll();
    }

}
