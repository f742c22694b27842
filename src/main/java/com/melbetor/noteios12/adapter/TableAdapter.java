package com.melbetor.noteios12.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melbetor.noteios12.R;

import java.util.ArrayList;

/**
 * A table's cells, one editable cell per string. What the user types is written back into the
 * list at the cell's place.
 */
public class TableAdapter extends RecyclerView.Adapter<TableAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> list;

    public TableAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The cells' current texts, in order.
     */
    public ArrayList<String> retrieveData() {
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_table, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position is set before the text, so the watcher writes the bound cell's own place.
        holder.position = position;
        holder.edCell.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private EditText edCell;
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            edCell = itemView.findViewById(R.id.edCell);
            edCell.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    list.set(position, s.toString());
                }
            });
        }
    }
}
