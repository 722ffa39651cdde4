/*
 * Caches NewsDetailData rows keyed by mNewsId. A single save replaces any row for the same news
 * id, and a list save goes through saveOrUpdateAll. Every successful write, including deleteAll
 * here, calls changeNotify for the registered listener.
 */
package com.fenmevik.baseproject.dao;

import android.content.Context;
import android.util.Log;

import com.fenmevik.baseproject.database.NewsDetailData;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailCacheDao extends BaseDao<NewsDetailData> {
    public NewsDetailCacheDao(Context context) {
        super(context);
    }

    /**
     * Rows with t's mNewsId are deleted before t is inserted, so saving news id 42 twice leaves
     * one detail row. Transaction use is on for both steps. Any DbException returns false before
     * changeNotify is reached.
     */
    public boolean save(NewsDetailData t) {
        boolean result = true;
        try {
            db.configAllowTransaction(true);
            db.delete(NewsDetailData.class,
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

    public List<NewsDetailData> findAll() {
        List<NewsDetailData> NewsDetailDatas = null;
        try {
            // Returns null rather than an empty list if this query throws.
            NewsDetailDatas = db.findAll(Selector.from(NewsDetailData.class));
        } catch (DbException e) {
        }
        return NewsDetailDatas;
    }

    /**
     * Catches every exception, logs it and returns null; an unknown news id also gives null, and
     * with several matches the first is used.
     */
    public NewsDetailData findNewsDetailData(String newsId) {
        NewsDetailData data = null;
        try {
            List<NewsDetailData> NewsDetailDatas = db.findAll(Selector.from(NewsDetailData.class)
                    .where(WhereBuilder.b("mNewsId", "=", newsId)));
            if (NewsDetailDatas.size() > 0) {
                data = NewsDetailDatas.get(0);
            }
        } catch (Exception e) {
            Log.e("tag", "DbException" + e);
        }
        return data;
    }

    public List<NewsDetailData> findNumItem(int items) {
        List<NewsDetailData> columns;
        try {
            // No orderBy is given, so the database decides which rows the limit keeps; failure
            // gives an empty list.
            columns = db.findAll(Selector.from(NewsDetailData.class).limit(items));
        } catch (DbException e) {
            columns = new ArrayList<NewsDetailData>();
        }
        return columns;
    }


    public NewsDetailData update(NewsDetailData t) {
        return null;
    }

    @Override
    public NewsDetailData delect(NewsDetailData t) {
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
     * Unlike the other DAOs' deleteAll, this one notifies the listener once the rows from findAll
     * are deleted.
     */
    public void deleteAll() {
        try {
            db.deleteAll(findAll());
            changeNotify(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses saveOrUpdateAll without first clearing rows by news id, unlike the single-item save.
     */
    public void save(List<NewsDetailData> data) {
        try {
            db.saveOrUpdateAll(data);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void delect(List<NewsDetailData> data) {
        try {
            db.deleteAll(data);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 on failure, which cannot be told apart from an empty table.
     */
    public long count() {
        long count;
        try {
            count = db.count(NewsDetailData.class);
        } catch (DbException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
}
