/*
 * Holds the views of one internship row, looked up once per holder so binding does not search the
 * layout again. It makes the whole row the tap target for the item the row currently shows.
 */
package com.example.josh.chuangxing.InternshipList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.josh.chuangxing.R;

public class InternshipsRecyclerViewHolder extends RecyclerView.ViewHolder {

    //internships_holder_view_background_imageview, internships_holder_view_full_imageview, internships_holder_view_cover_imageview
    ImageView backgroundImageView, coverImageView, fullImageView;

    //internships_holder_view_title_textview
    TextView titleTextView, statusTextView;

    public InternshipsRecyclerViewHolder(View itemView) {
        super(itemView);
        backgroundImageView = itemView.findViewById(R.id.internships_holder_view_background_imageview);
        coverImageView = itemView.findViewById(R.id.internships_holder_view_cover_imageview);
        fullImageView = itemView.findViewById(R.id.internships_holder_view_full_imageview);
        titleTextView = itemView.findViewById(R.id.internships_holder_view_title_textview);
        statusTextView = itemView.findViewById(R.id.internships_holder_view_status_textview);
    }

    /**
     * Called on every bind. It replaces the row's previous click listener, so after recycling a
     * tap reports the new item, not the one shown before.
     */
    public void bind(final Internship internship, final InternshipsListViewAdapter.InternshipRecyclerViewClickListner listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.internshipClicked(internship);
            }
        });
    }
}
