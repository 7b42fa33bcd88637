/*
 * Holds the cover image and two text views of one list row, looked up once, and passes a tap on
 * the row to the click listener.
 */
package com.example.josh.chuangxing.InfoList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.josh.chuangxing.R;

public class ListViewHolder extends RecyclerView.ViewHolder{
    public ImageView backgroundImageView;
    public TextView titleTextView;
    public TextView descriptionTextView;

    public ListViewHolder(View v) {
        super(v);
        backgroundImageView = v.findViewById(R.id.backgroundImageView);
        titleTextView = v.findViewById(R.id.title_textview);
        descriptionTextView = v.findViewById(R.id.description_textview);

    }

    /**
     * Called on every bind, so the row's click handler is replaced and reports the Info currently
     * shown in the row.
     */
    public void bind(final Info info, final ListRecyclerViewAdapter.ListRecyclerViewClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.infoClicked(info);
            }
        });
    }

}
