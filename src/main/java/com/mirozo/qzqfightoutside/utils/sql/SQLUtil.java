/*
 * Each public method builds a new helper and opens the database, runs one statement, then closes
 * the database in finally, so no connection stays open between calls. The table is created the
 * first time the file is opened. Drafts are read newest first by their saved time string.
 */
package com.mirozo.qzqfightoutside.utils.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Article drafts kept in a local SQLite table, so an unfinished article survives leaving the
 * editor. All values go in as bound parameters.
 */
public class SQLUtil {
    private static final String DB_NAME = "qzq_local.db";
    /**
     * onCreate runs only when the database file does not exist yet. Raising this number makes
     * existing installs go through onUpgrade instead.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_ARTICLE_DRAFT = "article_draft";

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // With AUTOINCREMENT, SQLite never reuses a row id, even after removeArticleDraft, so
            // a deleted draft's id cannot come back for a new draft.
            db.execSQL("CREATE TABLE " + TABLE_ARTICLE_DRAFT + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "type INTEGER, "
                    + "json TEXT, "
                    + "time TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase open(Context context) {
        // The first call creates the file, and onCreate builds the table, before the database is
        // returned.
        return new DbHelper(context).getWritableDatabase();
    }

    /**
     * Inserts a new draft and returns its row id, or -1 on failure.
     */
    public long setArticleDraft(Context context, int type, String json, String time) {
        SQLiteDatabase db = open(context);
        try {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("json", json);
            values.put("time", time);
            return db.insert(TABLE_ARTICLE_DRAFT, null, values);
        } finally {
            db.close();
        }
    }

    public void updateArticleDraft(Context context, int id, String json, String time) {
        SQLiteDatabase db = open(context);
        try {
            ContentValues values = new ContentValues();
            values.put("json", json);
            values.put("time", time);
            // The id is bound as a string parameter. When no row has that id, nothing changes and
            // nothing is reported.
            db.update(TABLE_ARTICLE_DRAFT, values, "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    public void removeArticleDraft(Context context, int id) {
        SQLiteDatabase db = open(context);
        try {
            db.delete(TABLE_ARTICLE_DRAFT, "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    /**
     * The most recently saved draft, or null when there is none.
     */
    public ArticleDraftSqlBean getArticleDraft(Context context) {
        SQLiteDatabase db = open(context);
        Cursor cursor = null;
        try {
            // Sorting on time works because "yyyy-MM-dd HH:mm:ss" text sorts in the same order as
            // the times it holds. Two drafts saved in the same second are told apart by id, so the
            // later insert wins. The limit "1" returns only that row.
            cursor = db.query(TABLE_ARTICLE_DRAFT, new String[]{"id", "type", "json", "time"},
                    null, null, null, null, "time DESC, id DESC", "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            ArticleDraftSqlBean bean = new ArticleDraftSqlBean();
            // The column indexes 0 to 3 follow the projection order id, type, json, time.
            bean.id = cursor.getInt(0);
            bean.type = cursor.getInt(1);
            bean.json = cursor.getString(2);
            bean.time = cursor.getString(3);
            return bean;
        } finally {
            // cursor is still null if the query threw before returning.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
