package com.melbetor.noteios12.data;

import java.io.Serializable;

/**
 * One stored note: its row id, its date (MM/dd/yyyy) and its body as JSON.
 */
public class Note implements Serializable {
    private int id;
    private String date;
    private String json;

    public Note(String date, String json) {
        this.date = date;
        this.json = json;
    }

    public Note(int id, String date, String json) {
        this(date, json);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
