/*
 * Binds each Employment to a row that shows the company name and a "start - end" date range, and
 * passes row clicks to the listener given at construction. The list is a public field the owning
 * activity replaces after edits, and reloadData must then be called to redraw.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.josh.chuangxing.R;

import java.util.ArrayList;

public class EmploymentListAdapter extends RecyclerView.Adapter<EmploymentListViewHolder> {

    /**
     * Read on every bind and every item count; if it is replaced without calling reloadData, the
     * rows go stale.
     */
    public ArrayList<Employment> employments;
    private final EmploymentListRecyclerViewClickListener listener;

    public interface EmploymentListRecyclerViewClickListener {
        void employmentClicked(Employment employment);
    }

    public EmploymentListAdapter(EmploymentListRecyclerViewClickListener listener, ArrayList<Employment> employments) {
        this.listener = listener;
        this.employments = employments;
    }

    @NonNull
    @Override
    public EmploymentListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_employment_list_view, parent, false);
        return new EmploymentListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EmploymentListViewHolder holder, final int position) {
        if (holder != null) {
            holder.titleTextView.setText(employments.get(position).getCompanyName());
            // For example "Mar 5,2018 - Jan 1,2019", built from the picker labels.
            String timeText = employments.get(position).getStartTime() + " - " + employments.get(position).getEndTime();
            holder.contentTextView.setText(timeText);
            // Bound again on every call because recycled holders are reused for other positions.
            holder.bind(listener, employments.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return employments.size();
    }

    /**
     * Refreshes every row at once, with no per-item change notices.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }
}
