/*
 * Binds each note to a row showing a title taken from its JSON body and its stored date string. A
 * tap on a row passes that Note object to the listener. The title is parsed from the body every
 * time a row is bound, so it always reflects the JSON the Note holds at that moment. The listener
 * is read at tap time and may be set after binding.
 */
package com.melbetor.noteios12.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbetor.noteios12.R;
import com.melbetor.noteios12.data.Note;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The note list: a row per note with its first text line and its date. The row's face, lyFG,
 * covers its delete option until the row is swiped.
 */
public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Note> listNote;
    private OnClickItemListener onClickItemListener;

    public interface OnClickItemListener {
        void onClickItem(Note note);
    }

    public NoteAdapter(Context context, ArrayList<Note> listNote) {
        this.context = context;
        this.listNote = listNote;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_note, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Note note = listNote.get(position);
        // The body is parsed again on each bind; nothing from the parse is cached in the holder.
        holder.tvTitle.setText(getFirstLine(note.getJson()));
        holder.tvDate.setText(note.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, taps on a row are ignored.
                if (onClickItemListener != null) {
                    onClickItemListener.onClickItem(note);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listNote.size();
    }

    /**
     * The first line of the note's first text block, or "" when it has none.
     */
    private String getFirstLine(String json) {
        try {
            JSONArray blocks = new JSONArray(json);
            // Blocks are scanned in order and non-text blocks are skipped, so a body [image,
            // edittext "a\nb"] gives "a".
            for (int i = 0; i < blocks.length(); i++) {
                JSONObject block = blocks.getJSONObject(i);
                // getString throws when a block has no "type". The scan then stops at that block,
                // even if a text block follows it.
                if ("edittext".equals(block.getString("type"))) {
                    // Only the text before the first newline is kept. An empty text gives "",
                    // because splitting "" yields one empty element.
                    return block.getJSONObject("data").getString("text").split("\n")[0];
                }
            }
        } catch (JSONException e) {
            // Invalid JSON, or a text block missing data.text, lands here and the method falls
            // through to "".
            e.printStackTrace();
        }
        // Reached when no text block exists or parsing fails, so the row shows a blank title
        // instead of crashing.
        return "";
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
