/*
 * Wraps one NoteDatabase helper with the note storage calls: list all notes, and insert, update or
 * delete one note. The list is ordered by id, which is insertion order. Update and delete match
 * the row by the Note's id. A Note built without an id keeps id 0, which no autoincremented row
 * has.
 */
package com.melbetor.noteios12.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melbetor.noteios12.AppUtil;
import com.melbetor.noteios12.data.Note;

import java.util.ArrayList;

/**
 * Reads and writes the notes table.
 */
public class NoteModify {
    private NoteDatabase database;

    public NoteModify(Context context) {
        database = new NoteDatabase(context);
    }

    public ArrayList<Note> getAllNote() {
        ArrayList<Note> list = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        // Ordering by id returns notes oldest-insert first, so index 1 is the second note added.
        Cursor cursor = db.query(AppUtil.NOTE, null, null, null, null, null, AppUtil.ID_NOTE);
        while (cursor.moveToNext()) {
            list.add(new Note(cursor.getInt(cursor.getColumnIndex(AppUtil.ID_NOTE)),
                    cursor.getString(cursor.getColumnIndex(AppUtil.TIME_NOTE)),
                    cursor.getString(cursor.getColumnIndex(AppUtil.JSON_NOTE))));
        }
        // The cursor is closed once every row has been copied into Note objects.
        cursor.close();
        return list;
    }

    public void addNote(Note note) {
        // No id is put in the values, so SQLite assigns a new one; the Note passed in keeps its
        // own id.
        database.getWritableDatabase().insert(AppUtil.NOTE, null, toValues(note));
    }

    public void updateNote(Note note) {
        database.getWritableDatabase().update(AppUtil.NOTE, toValues(note), AppUtil.ID_NOTE + " = ?",
                new String[]{String.valueOf(note.getId())});
    }

    /**
     * Only the date and body are written, so an update never changes a row's id.
     */
    private ContentValues toValues(Note note) {
        ContentValues values = new ContentValues();
        values.put(AppUtil.TIME_NOTE, note.getDate());
        values.put(AppUtil.JSON_NOTE, note.getJson());
        return values;
    }

    public void deleteNote(Note note) {
        database.getWritableDatabase().delete(AppUtil.NOTE, AppUtil.ID_NOTE + " = ?",
                new String[]{String.valueOf(note.getId())});
    }
}
