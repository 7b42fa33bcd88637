/*
 * Shows the user's favorited employers and internships as one list, with employers first and
 * internships after them. The activity passes in its own two lists, keeps adding to them as its
 * queries return, and calls reloadData to redraw. For each row the adapter clears the old images
 * and loads the first image URL as the background, plus a fixed grey cover. It then sets the name
 * and a fixed status text and hands the item to the holder's bind, which routes clicks to the
 * listener.
 */
package com.example.josh.chuangxing.Personal.FavoriteList;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.EmployerList.Employer;
import com.example.josh.chuangxing.InternshipList.Internship;
import com.example.josh.chuangxing.R;

import java.util.ArrayList;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteLisViewHolder>{

    /**
     * There are two overloads so a tap can be routed by item type; the holder picks one by
     * checking which of its two items is null.
     */
    public static interface FavoriteListRecyclerViewClickListener {
        public void favoriteClicked(Employer employer);
        public void favoriteClicked(Internship internship);
    }

    private final FavoriteListRecyclerViewClickListener listener;
    /**
     * These are public because the activity reassigns them before redrawing; the constructor
     * replaces these empty defaults with the caller's lists.
     */
    public ArrayList<Employer> employers = new ArrayList<Employer>();
    public ArrayList<Internship> internships = new ArrayList<Internship>();

    public FavoriteListAdapter(FavoriteListRecyclerViewClickListener listener, ArrayList<Employer> employers, ArrayList<Internship> internships) {
        this.listener = listener;
        this.employers = employers;
        this.internships = internships;
    }

    @NonNull
    @Override
    public FavoriteLisViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View favoriteListItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_favorite_list_view, parent, false);
        return new FavoriteLisViewHolder(favoriteListItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteLisViewHolder holder, int position) {
        // Worked example: with 2 employers and 3 internships, positions 0 and 1 are employers, and
        // positions 2, 3 and 4 map to internships 0, 1 and 2 through position - employers.size().
        // The test position + 1 <= size is the same as position < size.
        if (holder != null) {
            // employers come first, internships after them
            if (position + 1 <= employers.size()) {
                // wipe potential previous data
                holder.backgroundImageView.setImageDrawable(null);
                // Holders are recycled, so all three images are cleared first (a full image still
                // loading is cancelled); otherwise an employer's full image could stay on a later
                // internship row.
                Glide.with(holder.itemView).clear(holder.fullImageView);
                holder.coverImageView.setImageDrawable(null);
                // download and load image
                ArrayList<String> imageURLs = employers.get(position).getImageURLs();
                // Only the first image URL is used. With an empty list Glide is given null, so
                // nothing is fetched and the cleared background stays blank.
                Glide.with(holder.itemView).load(imageURLs.isEmpty() ? null : imageURLs.get(0)).into(holder.backgroundImageView);
                Glide.with(holder.itemView).load("http://media.example/grey_cover.png?sign=YOUR_SIGNATURE").into(holder.coverImageView);
                // The full-image overlay is loaded only for employers marked full; for the others
                // it stays cleared by the clear call above.
                if (employers.get(position).getFull()) {
                    Glide.with(holder.itemView).load("http://media.example/fullImage.png?sign=YOUR_SIGNATURE").into(holder.fullImageView);
                }
                holder.statusTextView.setText("正在招募");
                holder.titleTextView.setText(employers.get(position).getName());
                holder.bind(employers.get(position), null, listener);
            } else {
                // wipe potential previous data
                holder.backgroundImageView.setImageDrawable(null);
                // Internship rows never load the overlay, but it is still cleared because the
                // holder may last have shown a full employer.
                Glide.with(holder.itemView).clear(holder.fullImageView);
                holder.coverImageView.setImageDrawable(null);
                // download and load image
                ArrayList<String> imageURLs = internships.get(position - employers.size()).getImageURLs();
                Glide.with(holder.itemView).load(imageURLs.isEmpty() ? null : imageURLs.get(0)).into(holder.backgroundImageView);
                Glide.with(holder.itemView).load("http://media.example/grey_cover.png?sign=YOUR_SIGNATURE").into(holder.coverImageView);
                holder.statusTextView.setText("正在招募");
                holder.titleTextView.setText(internships.get(position - employers.size()).getName());
                holder.bind(null, internships.get(position - employers.size()), listener);
            }
        }
    }

    @Override
    public int getItemCount() {
        Log.d("favItemCount", ""+(employers.size()+internships.size()));
        return employers.size()+internships.size();
    }

    /**
     * Redraws every row; the activity calls this after each query adds to the shared lists.
     */
    public void reloadData() {
        this.notifyDataSetChanged();
    }

}
