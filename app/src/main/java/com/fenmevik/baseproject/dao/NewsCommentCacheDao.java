/*
 * Caches NewsCommentData rows keyed by mNewsId. A single save replaces any row for the same news
 * id, and a list save uses saveOrUpdateAll. findNumItem returns rows sorted by time. Successful
 * saves and deletes call changeNotify for the registered listener.
 */
package com.fenmevik.baseproject.dao;

import android.content.Context;
import android.util.Log;

import com.fenmevik.baseproject.database.NewsCommentData;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentCacheDao extends BaseDao<NewsCommentData> {
    public NewsCommentCacheDao(Context context) {
        super(context);
    }

    /**
     * Deletes rows whose mNewsId matches t's and then inserts t, so each news id keeps one comment
     * row. Transaction use is switched on for these two steps. Returns false if either step
     * throws, and no notification is sent.
     */
    public boolean save(NewsCommentData t) {
        boolean result = true;
        try {
            db.configAllowTransaction(true);
            db.delete(NewsCommentData.class,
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
     * Yields null when the query throws, not an empty list.
     */
    public List<NewsCommentData> findAll() {
        List<NewsCommentData> NewsCommentDatas = null;
        try {
            NewsCommentDatas = db.findAll(Selector.from(NewsCommentData.class));
        } catch (DbException e) {
        }
        return NewsCommentDatas;
    }

    /**
     * Any exception, not only DbException, is logged and gives null, as does a missing row; with
     * several rows the first is returned.
     */
    public NewsCommentData findNewsCommentData(String newsid) {
        NewsCommentData data = null;
        try {
            List<NewsCommentData> NewsCommentDatas = db.findAll(Selector.from(NewsCommentData.class)
                    .where(WhereBuilder.b("mNewsId", "=", newsid)));
            if (NewsCommentDatas.size() > 0) {
                data = NewsCommentDatas.get(0);
            }
        } catch (Exception e) {
            Log.e("tag", "DbException" + e);
        }
        return data;
    }

    public List<NewsCommentData> findNumItem(int items) {
        List<NewsCommentData> columns;
        try {
            // In xUtils' Selector the true argument asks for descending order, so items = 5 gives
            // the five rows with the largest time values. A failing query gives an empty list.
            columns = db.findAll(Selector.from(NewsCommentData.class).orderBy("time", true)
                    .limit(items));
        } catch (DbException e) {
            columns = new ArrayList<NewsCommentData>();
        }
        return columns;
    }


    public NewsCommentData update(NewsCommentData t) {
        return null;
    }

    @Override
    public NewsCommentData delect(NewsCommentData t) {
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
     * Deletes whatever findAll returns without calling changeNotify.
     */
    public void deleteAll() {
        try {
            db.deleteAll(findAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes through saveOrUpdateAll without the per-news-id delete that the single-item save
     * performs first.
     */
    public void save(List<NewsCommentData> data) {
        try {
            db.saveOrUpdateAll(data);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void delect(List<NewsCommentData> data) {
        try {
            db.deleteAll(data);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when counting fails, which looks the same as an empty table.
     */
    public long count() {
        long count;
        try {
            count = db.count(NewsCommentData.class);
        } catch (DbException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
}
