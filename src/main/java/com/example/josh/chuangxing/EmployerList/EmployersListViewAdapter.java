/*
 * EmployersListViewAdapter fills a RecyclerView with one row per Employer in its employers list
 * and passes row taps on to the listener given at construction. onCreateViewHolder inflates the
 * row layout and keeps the parent's Context. onBindViewHolder needs that Context to read which
 * employer ids are stored as checked. Each bind clears the row's images and then loads the first
 * image URL, a fixed cover and, for full employers, a full image, before setting up the click
 * through the holder.
 */
package com.example.josh.chuangxing.EmployerList;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.R;
import com.example.josh.chuangxing.TinyDB;

import java.util.ArrayList;

public class EmployersListViewAdapter extends RecyclerView.Adapter<EmployersRecyclerViewHolder> {

    public interface EmployerRecyclerViewClickListner {
        void employerClicked(Employer employer);
    }

    /**
     * This list is public so callers can change it in place and then call reloadData, and
     * getItemCount reads its size whenever the RecyclerView asks.
     */
    public ArrayList<Employer> employers;
    private final EmployerRecyclerViewClickListner listener;
    private Context context;

    public EmployersListViewAdapter(ArrayList<Employer> employers, EmployerRecyclerViewClickListner listener) {
        this.employers = employers;
        this.listener = listener;
    }

    @NonNull
    @Override
    public EmployersRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_employers_list_view,parent,false);
        // RecyclerView creates a holder before it binds one, so this field is set by the time
        // onBindViewHolder uses it.
        context = parent.getContext();
        return new EmployersRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmployersRecyclerViewHolder holder, int position) {
        TinyDB tinyDB = new TinyDB(context);
        // The checked ids are read again on every bind, so a rebound row picks up ids added since
        // the adapter was built.
        ArrayList<String> checkedEmployerList = tinyDB.getListString("checkedEmployers");
        if (holder!=null) {
            // Employers the user has not opened yet get a red dot
            if (!checkedEmployerList.contains(employers.get(position).getId())) {
                holder.redDot.setVisibility(View.VISIBLE);
            } else {
                holder.redDot.setVisibility(View.GONE);
            }

            // The image views are cleared first so a recycled row does not show the previous
            // employer's images while the new ones load.
            holder.backgroundImageView.setImageDrawable(null);
            // Cancels a full image still loading for the employer this holder showed before.
            Glide.with(holder.itemView).clear(holder.fullImageView);
            holder.coverImageView.setImageDrawable(null);
            ArrayList<String> imageURLs = employers.get(position).getImageURLs();
            // An empty URL list loads null instead of calling get(0), which would throw
            // IndexOutOfBoundsException, and the background then stays empty.
            Glide.with(holder.itemView).load(imageURLs.isEmpty() ? null : imageURLs.get(0)).into(holder.backgroundImageView);

            Glide.with(holder.itemView).load("http://media-bucket.example/grey_cover.png?sign=SIGNATURE_PLACEHOLDER").into(holder.coverImageView);
            // Only full employers get this image, and for the others the clear above leaves
            // fullImageView empty.
            if (employers.get(position).getFull()) {
                Glide.with(holder.itemView).load("http://media-bucket.example/fullImage.png?sign=SIGNATURE_PLACEHOLDER").into(holder.fullImageView);
            }
            holder.statusTextView.setText("正在招募");
            holder.titleTextView.setText(employers.get(position).getName());

            holder.bind(employers.get(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        return employers.size();
    }

    public void reloadData() {
        // This rebinds every row, which also refreshes the red dots after the stored checked ids
        // change.
        notifyDataSetChanged();
    }
}
