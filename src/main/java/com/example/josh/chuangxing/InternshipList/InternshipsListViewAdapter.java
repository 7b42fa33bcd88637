/*
 * Feeds a RecyclerView with internship rows. Each row gets the item's first image as its
 * background, a fixed cover image and status label, the item's name, and a tap handler that
 * reports the item to the listener passed in. The list is a public field that the fragment swaps
 * after filtering, followed by reloadData to redraw the rows.
 */
package com.example.josh.chuangxing.InternshipList;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.R;

import java.util.ArrayList;

public class InternshipsListViewAdapter extends RecyclerView.Adapter<InternshipsRecyclerViewHolder> {

    /**
     * The fragment replaces this list as a whole. getItemCount and onBindViewHolder read whatever
     * list is here at the moment they run.
     */
    public ArrayList<Internship> internships;
    private final InternshipRecyclerViewClickListner listener;

    public interface InternshipRecyclerViewClickListner {
        void internshipClicked(Internship internship);
    }

    public InternshipsListViewAdapter(ArrayList<Internship> internships, InternshipRecyclerViewClickListner listner) {
        this.internships = internships;
        this.listener = listner;
    }

    @NonNull
    @Override
    public InternshipsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.holder_internships_list_view, parent, false);
        InternshipsRecyclerViewHolder viewHolder = new InternshipsRecyclerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull InternshipsRecyclerViewHolder holder, int position) {
        if (holder != null) {
            // Holders are reused, so old images are cleared first (a load still pending for the
            // previous row is cancelled); otherwise a row with no URLs would show the previous
            // row's picture.
            Glide.with(holder.itemView).clear(holder.backgroundImageView);
            holder.fullImageView.setImageDrawable(null);
            holder.coverImageView.setImageDrawable(null);
            // Only the first URL is used, and any further addresses are ignored here.
            if (!internships.get(position).getImageURLs().isEmpty()) {
                Glide.with(holder.itemView).load(internships.get(position).getImageURLs().get(0)).into(holder.backgroundImageView);
            }

            // The same cover image is loaded for every row, again on each bind.
            Glide.with(holder.itemView).load("http://assets.example/grey_cover.png?sign=SIGNATURE_PLACEHOLDER").into(holder.coverImageView);
            holder.statusTextView.setText("正在招募");

            holder.titleTextView.setText(internships.get(position).getName());

            // Each bind sets a new click listener, so a reused holder reports the item it now
            // shows.
            holder.bind(internships.get(position), listener);
        }


    }


    @Override
    public int getItemCount() {
        return internships.size();
    }

    /**
     * Rebinds every row, because no per-position change information is passed.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }
}
