/*
 * Caches ColumnData rows keyed by mColumnId through the inherited DbUtils handle. A single save
 * replaces any row with the same column id, a list save goes through saveOrUpdateAll, and
 * successful saves and deletes call changeNotify so the registered listener can reload.
 */
package com.fenmevik.baseproject.dao;

import android.content.Context;

import com.fenmevik.baseproject.database.ColumnData;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ColumnDataCacheDao extends BaseDao<ColumnData> {

    public ColumnDataCacheDao(Context context) {
        super(context);
    }

    /**
     * Keeps one row per column id: rows whose mColumnId equals t's are deleted before t is
     * inserted, so saving id 7 twice leaves one row. Returns false if either step throws, and then
     * the listener is not told.
     */
    public boolean save(ColumnData t) {
        boolean result = true;
        try {
            db.configAllowTransaction(true);
            db.delete(ColumnData.class,
                    WhereBuilder.b("mColumnId", "=", t.getmColumnId()));
            db.save(t);
            changeNotify(this);
            db.configAllowTransaction(false);
        } catch (DbException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public List<ColumnData> findAll() {
        List<ColumnData> columndatas = null;
        try {
            // Returns null, not an empty list, when the query throws, so callers must check for
            // it.
            columndatas = db.findAll(Selector.from(ColumnData.class));
        } catch (DbException e) {
        }
        return columndatas;
    }

    /**
     * Catches Exception rather than only DbException, so any failure during the lookup gives null,
     * as does a missing id; with several matches the first is returned.
     */
    public ColumnData findColumnData(String columnId) {
        ColumnData data = null;
        try {
            List<ColumnData> columndatas = db.findAll(Selector.from(ColumnData.class)
                    .where(WhereBuilder.b("mColumnId", "=", columnId)));
            if (columndatas.size() > 0) {
                data = columndatas.get(0);
            }
        } catch (Exception e) {
        }
        return data;
    }

    public List<ColumnData> findNumItem(int items) {
        List<ColumnData> columns;
        try {
            // No orderBy is set, so the database decides which rows fill the limit; a failing
            // query gives an empty list.
            columns = db.findAll(Selector.from(ColumnData.class).limit(items));
        } catch (DbException e) {
            columns = new ArrayList<ColumnData>();
        }
        return columns;
    }


    public ColumnData update(ColumnData t) {
        return null;
    }


    /**
     * Returns t on success and null if the delete throws, so the caller can tell the two apart.
     */
    public ColumnData delect(ColumnData t) {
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
     * Deletes whatever findAll returns and does not call changeNotify.
     */
    public void deleteAll() {
        try {
            db.deleteAll(findAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void save(List<ColumnData> data) {
        try {
            db.saveOrUpdateAll(data);
            changeNotify(this);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void delect(List<ColumnData> data) {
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
            count = db.count(ColumnData.class);
        } catch (DbException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
}
