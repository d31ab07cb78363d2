/*
 * Builds up a table name, a WHERE clause and its "?" arguments, then hands them to
 * SQLiteDatabase's query, update or delete. table() and where() must come before the run; each run
 * reads the current state, and nothing resets it, so further where() calls add to the same clause.
 */
package com.dranovio.attendee.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table and WHERE clause of a provider call step by step. Each where() adds one
 * clause, joined to the earlier ones with AND; its values stay "?" arguments.
 */
public class SelectionBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // The parentheses keep an OR inside one clause from binding across the AND: where("a=? OR
        // b=?") then where("c=?") gives "(a=? OR b=?) AND (c=?)".
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            // Arguments are appended in call order, which is the order of the "?" marks across all
            // clauses.
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String getSelection() {
        return selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit) {
        // Grouping and having are always passed as null.
        return db.query(distinct, table, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
