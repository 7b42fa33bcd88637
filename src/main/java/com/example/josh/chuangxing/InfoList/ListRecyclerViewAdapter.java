/*
 * Shows each Info as a list row with a cover image loaded by Glide and text taken from its title,
 * and passes each row's tap to a listener. The adapter keeps the list it was given, so the caller
 * fills that list and then calls reloadData to redraw.
 */
package com.example.josh.chuangxing.InfoList;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.josh.chuangxing.R;

import java.util.ArrayList;

public class ListRecyclerViewAdapter extends RecyclerView.Adapter<ListViewHolder>{
    private ArrayList<Info> infos;
    private String infoType;
    private final ListRecyclerViewClickListener listener;

    public ListRecyclerViewAdapter(String infoType, ArrayList<Info> infos, ListRecyclerViewClickListener listener) {
        this.infoType = infoType;
        this.infos = infos;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_view_holder, viewGroup, false);
        ListViewHolder lvh = new ListViewHolder(view);
        return lvh;
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int i) {
        if (holder != null) {
            Glide.with(holder.itemView).load(infos.get(i).getCoverURL()).into(holder.backgroundImageView);
            holder.backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // For this one type key the title holds two parts split on ##, shown in swapped order:
            // A##B puts B in the title view and A in the description view. A title without ## has
            // no second part and throws here.
            if (infoType.equals("guobiegaikuang")){
                String[] split = infos.get(i).getTitle().split("##");
                holder.titleTextView.setText(split[1]);
                holder.descriptionTextView.setText(split[0]);
            }else {
                // Other types put the whole title in the description view and leave the title view
                // as it is.
                holder.descriptionTextView.setText(infos.get(i).getTitle());
            }

            holder.bind(infos.get(i), listener);
        }

    }

    @Override
    public int getItemCount() {
        Log.d("sizeyo", String.valueOf(this.infos.size()));
        return infos.size();
    }

    public interface ListRecyclerViewClickListener {
        void infoClicked(Info info);
    }

    public void reloadData(){
        notifyDataSetChanged();
    }
}
