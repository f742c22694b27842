/*
 * Shows one swatch per colour resource name in the list and reports taps by that name. Each bound
 * item resolves its string to a colour resource of the app's package at bind time and paints its
 * image with it. On a tap it passes the same string to the listener. The listener field is read
 * when the tap happens, so a listener set after binding still receives taps.
 */
package com.melbetor.noteios12.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbetor.noteios12.R;

import java.util.ArrayList;

/**
 * The colour sheet: a swatch per colour name ("color1" to "color20"), painted in the colour
 * resource of that name.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> listColor;
    private OnItemClickListener onItemClickListener;

    /**
     * Receives the resource name of the tapped swatch, such as "color5", not a resolved colour
     * value.
     */
    public interface OnItemClickListener {
        void OnItemClick(String code);
    }

    public ColorAdapter(Context context, ArrayList<String> listColor) {
        this.context = context;
        this.listColor = listColor;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener created below captures this position's name.
        final String code = listColor.get(position);
        // getIdentifier turns the name into a resource id, so "color5" gives the id of
        // R.color.color5. A name with no colour resource gives 0, and getColor then throws
        // Resources.NotFoundException.
        int colorId = context.getResources().getIdentifier(code, "color", context.getPackageName());
        holder.imColorItem.setBackgroundColor(context.getResources().getColor(colorId));
        holder.imColorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps on a swatch do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(code);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listColor.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imColorItem;

        public ViewHolder(View itemView) {
            super(itemView);
            imColorItem = itemView.findViewById(R.id.imColorItem);
        }
    }
}
