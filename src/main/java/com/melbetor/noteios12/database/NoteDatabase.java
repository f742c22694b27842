/*
 * Creates the SQLite file "note.db" with a single table whose id column autoincrements and whose
 * date and JSON body are stored as text. SQLiteOpenHelper runs onCreate only when the file does
 * not exist yet.
 */
package com.melbetor.noteios12.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melbetor.noteios12.AppUtil;

/**
 * Opens the notes database: one table, AppUtil.NOTE, with a row per note.
 */
public class NoteDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "note.db";
    private static final int DATABASE_VERSION = 1;

    public NoteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + AppUtil.NOTE + " ("
                + AppUtil.ID_NOTE + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppUtil.TIME_NOTE + " TEXT, "
                + AppUtil.JSON_NOTE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
