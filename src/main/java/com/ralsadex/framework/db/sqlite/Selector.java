package com.ralsadex.framework.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one entity table: conditions "column op value" joined with AND, and an order.
 * Values are bound as selection arguments, never written into the SQL.
 */
public class Selector {

    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mWhereArgs = new ArrayList<String>();
    private String mOrderBy;

    public static Selector create() {
        return new Selector();
    }

    /** Adds the condition {@code column op value}; a null value matches NULL for "=" and "!=". */
    public Selector where(String column, String op, Object value) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        if (value == null) {
            boolean not = "!=".equals(op) || "<>".equals(op);
            mWhere.append(column).append(not ? " IS NOT NULL" : " IS NULL");
        } else {
            mWhere.append(column).append(' ').append(op).append(" ?");
            if (value instanceof Boolean) {
                mWhereArgs.add(((Boolean) value) ? "1" : "0");
            } else {
                mWhereArgs.add(String.valueOf(value));
            }
        }
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        mOrderBy = column + (desc ? " DESC" : " ASC");
        return this;
    }

    public String getWhere() {
        return mWhere.length() == 0 ? null : mWhere.toString();
    }

    public String[] getWhereArgs() {
        return mWhereArgs.isEmpty() ? null : mWhereArgs.toArray(new String[mWhereArgs.size()]);
    }

    public String getOrderBy() {
        return mOrderBy;
    }
}
