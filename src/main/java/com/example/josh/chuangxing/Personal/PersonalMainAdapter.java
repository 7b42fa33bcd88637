/*
 * Feeds the personal menu a fixed list of seven titled rows, one per menu entry. Each bound holder
 * gets the listener the fragment supplied, and a click reports the row's shown title, which the
 * fragment matches to pick the screen to open.
 */
package com.example.josh.chuangxing.Personal;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.josh.chuangxing.R;

public class PersonalMainAdapter extends RecyclerView.Adapter<PersonalMainViewHolder> {
    /**
     * Shared by every row; the fragment passes it once at construction.
     */
    private final PersonalMainRecyclerViewClickListener listener;

    public PersonalMainAdapter(PersonalMainRecyclerViewClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PersonalMainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_personal_main_view, parent, false);
        return new PersonalMainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonalMainViewHolder holder, int position) {
        // Each position from 0 to 6 has its own literal title, and the fragment matches these
        // exact strings.
        if (position == 0) {
            holder.titleTextView.setText("信息填写");
        } else if (position == 1) {
            holder.titleTextView.setText("语言测试");
        } else if (position == 2) {
            holder.titleTextView.setText("收藏");
        } else if (position == 3) {
            holder.titleTextView.setText("私信");
        } else if (position == 4) {
            holder.titleTextView.setText("海外福利");
        } else if (position == 5) {
            holder.titleTextView.setText("出境指南");
        } else if (position == 6) {
            holder.titleTextView.setText("联系客服");
        }

        // Rebinding on every bind sets a fresh click handler, so a recycled holder reports its
        // current title.
        holder.bind(listener);
    }

    @Override
    public int getItemCount() {
        // Must match the number of titled positions above, or extra rows would show the layout's
        // default text.
        return 7;
    }

    public interface PersonalMainRecyclerViewClickListener {
        void itemClicked(String title);
    }
}
