package com.fenmevik.baseproject.database;

import java.io.Serializable;

/**
 * Base of the cached rows: DbUtils keeps the row id here, and time is when the row was made.
 */
public class Model implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int id;

    /**
     * Set when the object is built, in milliseconds since the epoch.
     */
    protected long time = System.currentTimeMillis();

    public int getId() {
        return id;
    }
}
