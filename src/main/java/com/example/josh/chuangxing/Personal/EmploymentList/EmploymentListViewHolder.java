/*
 * Caches a row's title and content text views and attaches a click handler that reports the row's
 * Employment to the adapter's listener.
 */
package com.example.josh.chuangxing.Personal.EmploymentList;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.josh.chuangxing.R;

public class EmploymentListViewHolder extends RecyclerView.ViewHolder {

    TextView titleTextView;
    TextView contentTextView;


    public EmploymentListViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.employment_list_holder_title);
        contentTextView = itemView.findViewById(R.id.employment_list_holder_content);
    }

    /**
     * Replaces any earlier click listener, so a recycled row reports only the item it was last
     * bound to.
     */
    public void bind(final EmploymentListAdapter.EmploymentListRecyclerViewClickListener listener, final Employment employment) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.employmentClicked(employment);
            }
        });
    }
}
