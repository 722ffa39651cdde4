/*
 * Caches NewsRecord rows keyed by mNewsId, keeping at most one row per news id when saved one at a
 * time. Lookups by news id or by count read from the same table, and successful saves and deletes
 * call changeNotify so the registered listener sees the change.
 */
package com.fenmevik.baseproject.dao;

import android.content.Context;
import android.util.Log;

import com.fenmevik.baseproject.database.NewsRecord;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ViewRecordCacheDao extends BaseDao<NewsRecord> {
    public ViewRecordCacheDao(Context context) {
        super(context);
    }

    /**
     * Transaction use is switched on around the delete and insert; if either step throws, the
     * method returns false and changeNotify is not reached.
     */
    public boolean save(NewsRecord t) {
        boolean result = true;
        try {
            db.configAllowTransaction(true);
            // Replaces any record of the same news id, so each news id has one row.
            db.delete(NewsRecord.class,
                    WhereBuilder.b("mNewsId", "=", t.getmNewsId()));
            db.save(t);
            changeNotify(this);
            db.configAllowTransaction(false);
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Logs the DbException and returns null, so callers must handle a null list.
     */
    public List<NewsRecord> findAll() {
        List<NewsRecord> playrecords = null;
        try {
            playrecords = db.findAll(Selector.from(NewsRecord.class));
        } catch (DbException e) {
            Log.e("loglog", e.toString());
        }
        return playrecords;
    }

    /**
     * Logs any exception at info level and returns null; a news id with no row also gives null,
     * and with several matches the first is returned.
     */
    public NewsRecord findPlayRecord(String newsId) {
        NewsRecord playrecord = null;
        try {
            List<NewsRecord> playrecords = db.findAll(Selector.from(NewsRecord.class)
                    .where(WhereBuilder.b("mNewsId", "=", newsId)));
            if (playrecords.size() > 0) {
                playrecord = playrecords.get(0);
            }
        } catch (Exception e) {
            Log.i("tag", "DbException" + e);
        }
        return playrecord;
    }

    public List<NewsRecord> findNumItem(int items) {
        List<NewsRecord> playrecords;
        try {
            // With no orderBy, the database decides which rows the limit keeps; a failing query
            // returns an empty list instead.
            playrecords = db.findAll(Selector.from(NewsRecord.class)
                    .limit(items));
        } catch (DbException e) {
            playrecords = new ArrayList<NewsRecord>();
        }
        return playrecords;
    }


    public NewsRecord update(NewsRecord t) {
        return null;
    }

    @Override
    public NewsRecord delect(NewsRecord t) {
        try {
            db.delete(t);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    /**
     * Deletes the rows from findAll and does not call changeNotify.
     */
    public void deleteAll() {
        try {
            db.deleteAll(findAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * saveOrUpdateAll writes the list without the per-news-id delete that the single-item save
     * does first.
     */
    public void save(List<NewsRecord> data) {
        try {
            db.saveOrUpdateAll(data);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void delect(List<NewsRecord> data) {
        try {
            db.deleteAll(data);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when counting fails, the same value as an empty table.
     */
    public long count() {
        long count;
        try {
            count = db.count(NewsRecord.class);
        } catch (DbException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
}
