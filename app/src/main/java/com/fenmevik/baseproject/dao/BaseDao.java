/*
 * Defines the shared contract for the app's cache DAOs: each subclass stores one Model type
 * through the xUtils DbUtils handle made in the constructor, and reports its writes to one
 * optional listener through changeNotify.
 */
package com.fenmevik.baseproject.dao;

import android.content.Context;

import com.fenmevik.baseproject.database.Model;
import com.lidroid.xutils.DbUtils;

import java.util.List;

/**
 * 数据访问基类
 */
public abstract class BaseDao<T extends Model> {
    protected DbUtils db;
    protected BaseDao<T> dao;
    private OnDataChangeListener<T> listener;

    public BaseDao(Context context) {
        super();
        db = DbUtils.create(context);
    }

    /**
     * Subclasses call this after a write succeeds; with no listener set it does nothing.
     */
    public void changeNotify(BaseDao<T> dao) {
        if (listener != null) {
            listener.dataChange(dao);
        }
    }

    /**
     * Only one listener is held, so a new call replaces the old one and passing null stops
     * notification.
     */
    public void setOnDataChangeListener(OnDataChangeListener<T> litener) {
        this.listener = litener;
    }

    /**
     * 保存<br/>
     * 如果存在数据就做数据覆盖
     */
    public abstract boolean save(T t);

    /**
     * 查找所有
     */
    public abstract List<T> findAll();

    /**
     * 更新
     */
    public abstract T update(T t);

    /**
     * 删除
     */
    public abstract T delect(T t);

    /**
     * 保存<br/>
     * 如果存在数据就做数据覆盖
     */
    public abstract void save(List<T> data);

    /**
     * 直接删除
     */
    public abstract void delect(List<T> data);

    public interface OnDataChangeListener<T extends Model> {
        void dataChange(BaseDao<T> dao);
    }
}
