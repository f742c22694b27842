package com.melbetor.noteios12.data;

import com.melbetor.noteios12.adapter.TableAdapter;

import java.util.ArrayList;

/**
 * A table block of a note: its cells, its size and the adapter that edits the cells.
 */
public class TableNote {
    private ArrayList<String> list;
    private int row;
    private int column;
    private TableAdapter tableAdapter;

    public TableNote(ArrayList<String> list, int row, int column, TableAdapter tableAdapter) {
        this.list = list;
        this.row = row;
        this.column = column;
        this.tableAdapter = tableAdapter;
    }

    public TableAdapter getTableAdapter() {
        return tableAdapter;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
